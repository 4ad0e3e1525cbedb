/*
 * Builds a callback message that carries up to three optional flags, each as its own primitive TLV
 * inside one constructed TLV payload. toBytes puts the message class byte and version 1 in front
 * of the payload. A flag left null is left out of the payload rather than sent as 0, so only flags
 * set before toBytes reach the device.
 */
package io.mpos.accessories.verifone.callback.request;

import io.mpos.accessories.verifone.codes.Encoding;
import io.mpos.accessories.verifone.codes.MessageClass;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FlagsCallbackRequest extends io.mpos.accessories.verifone.codes.command.Command {

    /**
     * Boxed Boolean so that null can mean absent, which is different from false.
     */
    private Boolean firstFlag;
    private Boolean secondFlag;
    private Boolean thirdFlag;

    private static final byte[] FIRST_TAG = new byte[]{(byte)0xdf, 0x7c};
    private static final byte[] SECOND_TAG = new byte[]{(byte)0xdf, 0x7f};
    private static final byte[] THIRD_TAG = new byte[]{(byte)0xdf, 0x6d};

    public MessageClass getCommand() {
        return MessageClass.CALLBACK;
    }

    public void setFirstFlag(Boolean firstFlag){
        this.firstFlag = firstFlag;
    }

    public byte getVersion() {
        return 1;
    }

    public byte[] buildPayload() {
        ConstructedTlv response = new ConstructedTlv(new byte[]{Encoding.TLV.getCode()});

        // Items are added in first, second, third order no matter which setter was called first;
        // for example, with only the first flag set to true, the payload holds one item whose
        // value is the byte 1.
        if(firstFlag != null) {
            byte[] flagValue = new byte[]{(byte) (firstFlag ? 1 : 0)};
            PrimitiveTlv enabledTag = new PrimitiveTlv(FIRST_TAG, flagValue);
            response.addItem(enabledTag);
        }
        if(secondFlag != null) {
            byte[] flagValue = new byte[]{(byte) (secondFlag ? 1 : 0)};
            PrimitiveTlv enabledTag = new PrimitiveTlv(SECOND_TAG, flagValue);
            response.addItem(enabledTag);
        }
        if(thirdFlag != null) {
            byte[] flagValue = new byte[]{(byte) (1)};
            PrimitiveTlv enabledTag = new PrimitiveTlv(THIRD_TAG, flagValue);
            response.addItem(enabledTag);
        }

        return response.serialize();
    }

    @Override
    public byte[] toBytes() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(getCommand().getCode());
            stream.write(getVersion());
            stream.write(buildPayload());
            return stream.toByteArray();
        } catch (IOException e){
            return new byte[0];
        }
    }

    public void setThirdFlag(Boolean thirdFlag) {
        this.thirdFlag = thirdFlag;
    }
}
