/*
 * Builds a callback message that answers the device with an optional numeric value and an optional
 * flag. Both are packed as primitive TLVs in one constructed TLV, placed after the message class
 * byte and version 1. Fields left null are left out of the payload.
 */
package io.mpos.accessories.verifone.callback.request;

import io.mpos.accessories.verifone.codes.Encoding;
import io.mpos.accessories.verifone.codes.MessageClass;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ValueCallbackRequest extends io.mpos.accessories.verifone.codes.command.Command {

    /**
     * Integer rather than int so that an unset value can be told apart from zero.
     */
    private Integer value;
    private Boolean flag;

    private static final byte[] VALUE_TAG = new byte[]{(byte)0xdf, 0x75};
    private static final byte[] FLAG_TAG = new byte[]{(byte)0xdf, 0x7f};

    public MessageClass getCommand() {
        return MessageClass.CALLBACK;
    }

    public void setValue(int value){
        this.value = value;
    }

    public byte getVersion() {
        return 1;
    }

    public byte[] buildPayload() {
        ConstructedTlv response = new ConstructedTlv(new byte[]{Encoding.TLV.getCode()});

        if(value != null) {
            // Only the low eight bits of the value are sent: 5 becomes the byte 05, and 300
            // becomes 44 (300 - 256).
            PrimitiveTlv confirmationTag = new PrimitiveTlv(VALUE_TAG, new byte[]{value.byteValue()});
            response.addItem(confirmationTag);
        }
        if(flag != null){
            byte[] flagValue = new byte[]{(byte) (flag ? 1 : 0)};
            PrimitiveTlv enabledTag = new PrimitiveTlv(FLAG_TAG, flagValue);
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
}
