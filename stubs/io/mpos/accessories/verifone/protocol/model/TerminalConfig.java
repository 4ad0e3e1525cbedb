// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.protocol.model;

public class TerminalConfig {
    public byte[] toBytes() { return null; }
}
