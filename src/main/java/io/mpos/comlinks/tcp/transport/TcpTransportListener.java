/*
 * Receives a TcpTransport's state changes, errors and incoming bytes.
 */
package io.mpos.comlinks.tcp.transport;

import io.mpos.errors.MposError;

public interface TcpTransportListener {

    void onStateChanged(TcpTransport.ConnectionState state);

    void onError(MposError error);

    void onIncomingData(byte[] data);
}
