// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules;

public class AccessoryFile {
    public AccessoryFile(String a0, byte[] a1) {}
    public byte[] getPayload() { return null; }
    public void setMD5(String a0) {}
    public boolean getFilename() { return false; }
}
