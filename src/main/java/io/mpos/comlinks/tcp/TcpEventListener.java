/*
 * Callbacks through which the TCP connection layer reports connection state, errors and received
 * bytes.
 */
package io.mpos.comlinks.tcp;

import io.mpos.errors.MposError;

public interface TcpEventListener {
    void onConnected(String address);

    void onConnectedButUnavailable(String address);

    void onDisconnected(String address);

    void onError(MposError error);

    void onIncomingData(byte[] data);
}
