// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.codes.command;

public abstract class Command {
    public Command() {}
    public byte[] toBytes() { return null; }
}
