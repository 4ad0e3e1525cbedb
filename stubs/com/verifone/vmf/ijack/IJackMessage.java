// Stand-in for the Verifone IJack SDK (com.verifone), not served: the E105 reader is a device. Members that the embedded files call.
package com.verifone.vmf.ijack;

import java.util.Iterator;

public class IJackMessage implements Iterable<IJackMessageBlock> {
    public IJackMessage() {}
    public IJackMessage(byte[] a0) {}
    public void addBlock(IJackMessageBlock a0) {}
    public boolean isComplete() { return false; }
    public byte[] getData() { return null; }
    public void clear() {}
    public Iterator<IJackMessageBlock> iterator() { return null; }
}
