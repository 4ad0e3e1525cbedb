/*
 * Abstracts a TCP link that can connect, send and disconnect, and that reports state changes to
 * one replaceable listener.
 */
package io.mpos.comlinks.tcp.transport;

public interface TcpTransport {

    void setListener(TcpTransportListener listener);
    void connect();
    void send(byte[] sendData);
    void disconnect();
    void clearListener();

    String getAddress();
    
    enum ConnectionState {
        IDLE,
        CONNECTING,
        CONNECTED, 
        CONNECTED_BUSY,
        CONNECTED_UNAVAILABLE,
        DISCONNECTING,
        DISCONNECTED;

        /**
         * Returns a fresh array, so callers may modify it freely.
         */
        public static ConnectionState[] copyValues() {
            return ConnectionState.values().clone();
        }
    }
}
