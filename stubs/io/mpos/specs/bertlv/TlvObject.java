// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.specs.bertlv;

public interface TlvObject {
    public static TlvObject deserialize(byte[] a0) { return null; }
}
