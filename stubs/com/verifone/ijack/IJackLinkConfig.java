// Stand-in for the Verifone IJack SDK (com.verifone), not served: the E105 reader is a device. Members that the embedded files call.
package com.verifone.ijack;

public class IJackLinkConfig {
    public int headBuffer;
}
