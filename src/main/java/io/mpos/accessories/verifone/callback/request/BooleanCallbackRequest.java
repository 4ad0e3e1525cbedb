/*
 * Builds the callback message that sends one on/off answer back to the device. The message is a
 * message class byte, a version byte, then a TLV payload that carries the answer as a single 0 or
 * 1 byte. Callers set the answer with setEnabled before calling toBytes; if it is never set, it is
 * sent as 0.
 */
package io.mpos.accessories.verifone.callback.request;

import io.mpos.accessories.verifone.codes.Encoding;
import io.mpos.accessories.verifone.codes.MessageClass;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BooleanCallbackRequest extends io.mpos.accessories.verifone.codes.command.Command {

    private boolean enabled;

    private static final byte[] ENABLED_TAG = new byte[]{(byte)0xdf, 0x7f};

    public MessageClass getCommand() {
        return MessageClass.CALLBACK;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public byte getVersion() {
        return 1;
    }

    public byte[] buildPayload() {
        ConstructedTlv response = new ConstructedTlv(new byte[]{Encoding.TLV.getCode()});

        // true is encoded as the byte 1 and false as 0, always one byte long.
        byte[] enabledValue = new byte[]{(byte) (enabled ? 1 : 0)};
        PrimitiveTlv enabledTag = new PrimitiveTlv(ENABLED_TAG, enabledValue);
        response.addItem(enabledTag);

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
