// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.specs.bertlv;

import java.util.List;

public class ConstructedTlv implements TlvObject {
    public ConstructedTlv(byte[] a0) {}
    public void addItem(PrimitiveTlv a0) {}
    public byte[] serialize() { return null; }
    public List<TlvObject> getFlatCopyOfItems() { return null; }
    public void addItems(TlvObject[] a0) {}
}
