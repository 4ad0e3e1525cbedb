// Stand-in for the Verifone IJack SDK (com.verifone), not served: the E105 reader is a device. Members that the embedded files call.
package com.verifone.ijack;

public interface IJackMessageListener {
    void onIJackOOBMessage(int a0, byte[] a1);
    void onIJackMessage(byte[] a0);
    void onIJackLinkConfigMessage(String a0);
    void onIJackLinkConfigStart();
    void onIJackLinkConfigDone(boolean a0, IJackLinkConfig a1);
    void onIJackDisconnect();
}
