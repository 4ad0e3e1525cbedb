/*
 * Builds the command that requests a key serial number. The three factories pick variant 0, 1 or
 * 2, which chooses the message and is also sent as its P2 byte.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class SystemGetKsnCommand extends VerifoneCommand {

    private final byte variant;

    private SystemGetKsnCommand(byte variant) {
        this.variant = variant;
    }

    public static SystemGetKsnCommand ksnPedCommand() {
        return new SystemGetKsnCommand((byte) 0);
    }

    public static SystemGetKsnCommand ksnSredCommand() {
        return new SystemGetKsnCommand((byte) 1);
    }

    public static SystemGetKsnCommand ksnE2eCommand() {
        return new SystemGetKsnCommand((byte) 2);
    }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage message;
        // Only the factories call the private constructor, so the final branch handles variant 2.
        if (this.variant == 0) {
            message = IJackCommand.SYSTEM_GET_KSN_PED.getCommandMessage();
        } else if (this.variant == 1) {
            message = IJackCommand.SYSTEM_GET_KSN_SRED.getCommandMessage();
        } else {
            message = IJackCommand.SYSTEM_GET_KSN_E2E.getCommandMessage();
        }
        message.setSecureChannel(this.secureChannel());
        message.setP2(getVariant());
        return message.getCommand();
    }

    public byte getVariant() {
        return this.variant;
    }
}
