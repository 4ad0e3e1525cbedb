/*
 * Builds the command bytes that switch EMV on or off on the reader. Each factory fixes the choice
 * at construction, and buildCommand applies the current secure-channel setting to that message
 * before serializing it.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class EmvToggleCommand extends VerifoneCommand {

    private final IJackCommand.IJackCommandMessage message;

    private EmvToggleCommand(boolean enable) {
        this.message = enable ? IJackCommand.EMV_ENABLE.getCommandMessage() : IJackCommand.EMV_DISABLE.getCommandMessage();
    }

    public static EmvToggleCommand enableEmv() {
        return new EmvToggleCommand(true);
    }

    public static EmvToggleCommand disableEmv() {
        return new EmvToggleCommand(false);
    }

    @Override
    public byte[] buildCommand() {
        this.message.setSecureChannel(this.secureChannel());
        return this.message.getCommand();
    }
}
