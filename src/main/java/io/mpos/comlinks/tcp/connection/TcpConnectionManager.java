/*
 * Sits between a TcpTransport and a TcpEventListener. On connect it attaches itself as the
 * transport's listener, then translates transport states into listener calls tagged with the
 * transport's host:port address. Errors and incoming data pass straight through.
 */
package io.mpos.comlinks.tcp.connection;

import io.mpos.comlinks.tcp.TcpEventListener;
import io.mpos.comlinks.tcp.transport.TcpTransport;
import io.mpos.comlinks.tcp.transport.TcpTransportListener;
import io.mpos.errors.MposError;

public class TcpConnectionManager implements TcpTransportListener {

    private TcpTransport transport;
    private String address;
    private TcpEventListener listener;

    public TcpConnectionManager(TcpTransport transport, TcpEventListener listener) {
        this.transport = transport;
        this.address = transport.getAddress();
        this.listener = listener;
    }

    public void connect() {
        transport.setListener(this);
        transport.connect();
    }

    @Override
    public void onStateChanged(TcpTransport.ConnectionState state) {
        // Only CONNECTED, CONNECTED_UNAVAILABLE and DISCONNECTED are forwarded; IDLE, CONNECTING,
        // CONNECTED_BUSY and DISCONNECTING are dropped.
        switch (state) {
            case CONNECTED:
                listener.onConnected(address);
                break;

            case CONNECTED_UNAVAILABLE:
                listener.onConnectedButUnavailable(address);
                break;

            case DISCONNECTED:
                listener.onDisconnected(address);
                break;
        }
    }

    @Override
    public void onError(MposError error) {
        listener.onError(error);
    }

    public void sendData(byte[] sendData) {
        transport.send(sendData);
    }

    public void disconnect() {
        transport.disconnect();
        // The listener is cleared only after disconnect, so the DISCONNECTED report still reaches
        // this manager; later transport events go to the transport's placeholder listener.
        transport.clearListener();
    }

    @Override
    public void onIncomingData(byte[] data) {
        listener.onIncomingData(data);
    }
}
