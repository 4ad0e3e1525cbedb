/*
 * Builds the power-on command, whose payload is a type byte followed by zero, one or two lengths.
 * The type depends on which lengths differ from -1: 4 when the secondary length is set, else 2
 * when the primary is, else 0. createDefault sets both lengths to -1, so its payload is the single
 * byte 0.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

import io.mpos.shared.helper.Log;
import io.mpos.specs.helper.ByteHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PowerOnCommand extends VerifoneCommand {
    private int primaryLength;
    private int secondaryLength;

    private PowerOnCommand(int primaryLength, int secondaryLength) {
        this.primaryLength = primaryLength;
        this.secondaryLength = secondaryLength;
    }

    public static PowerOnCommand createDefault() {
        return new PowerOnCommand(-1, -1);
    }

    private byte[] buildPayload() {
        byte payloadType = this.payloadType();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(payloadType);

        try {
            // Type 2 adds only the primary length; type 0 adds nothing after the type byte.
            if (payloadType == 2) {
                byte[] primary = ByteHelper.intToStrippedByteArray(this.primaryLength);
                output.write(primary);
            } else if (payloadType == 4 && this.primaryLength == -1) {
                // no primary length set: send a fixed value of 1024
                output.write(ByteHelper.intToStrippedByteArray(1024));
                output.write(ByteHelper.intToStrippedByteArray(this.secondaryLength));
            } else if (payloadType == 4) {
                output.write(ByteHelper.intToStrippedByteArray(this.primaryLength));
                output.write(ByteHelper.intToStrippedByteArray(this.secondaryLength));
            }
        } catch (IOException e) {
            // ByteArrayOutputStream.write(byte[]) declares IOException; if it is thrown, the error
            // is logged and whatever was written so far is returned.
            Log.e("VerifoneE105PowerOnCommand", e.getLocalizedMessage(), e);
        }

        return output.toByteArray();
    }

    private byte payloadType() {
        // For example, lengths (-1, -1) give 0, (512, -1) give 2, and any secondary length other
        // than -1 gives 4 whatever the primary is.
        return (byte)(this.secondaryLength != -1 ? 4 : (this.primaryLength != -1 ? 2 : 0));
    }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage message = IJackCommand.SYSTEM_TURN_ON.getCommandMessage();
        message.setSecureChannel(this.secureChannel());
        return message.getCommand(this.buildPayload());
    }
}
