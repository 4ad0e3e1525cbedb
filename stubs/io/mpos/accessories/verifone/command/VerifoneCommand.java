// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.command;

import io.mpos.accessories.verifone.protocol.commands.Command;

public abstract class VerifoneCommand implements Command {
    public VerifoneCommand() {}
    public byte[] buildCommand() { return null; }
    public Object secureChannel() { return null; }
}
