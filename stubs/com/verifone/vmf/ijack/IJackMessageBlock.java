// Stand-in for the Verifone IJack SDK (com.verifone), not served: the E105 reader is a device. Members that the embedded files call.
package com.verifone.vmf.ijack;

public class IJackMessageBlock {
    public IJackMessageBlock(byte[] a0) {}
    public boolean isValid() { return false; }
    public boolean isComplete() { return false; }
    public Object getData() { return null; }
}
