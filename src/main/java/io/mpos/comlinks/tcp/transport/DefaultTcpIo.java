/*
 * Implements the TCP transport with a ConnectThread that opens the socket and a ConnectedThread
 * that reads from and writes to it. connect starts the connect thread, and its onConnected
 * callback swaps in a read thread and reports CONNECTED. onDisconnected reports
 * CONNECTED_UNAVAILABLE and reconnects automatically. Thread fields are guarded by this object's
 * monitor, and every state change reaches the attached TcpTransportListener while that monitor is
 * held.
 */
package io.mpos.comlinks.tcp.transport;

import io.mpos.comlinks.tcp.socket.ConnectThread;
import io.mpos.comlinks.tcp.socket.ConnectedThread;
import io.mpos.errors.MposError;
import io.mpos.shared.helper.Log;

import java.net.Socket;

public class DefaultTcpIo implements ConnectThread.ConnectListener, ConnectedThread.DataListener, TcpTransport {

    /**
     * Placeholder that only logs. It is used before setListener and after clearListener so
     * callbacks never hit a null listener, and it is static, so all instances share it.
     */
    private static TcpTransportListener DEFAULT_LISTENER = new TcpTransportListener() {
        @Override
        public void onStateChanged(TcpTransport.ConnectionState state) {
            Log.d("DefaultTcpIo", "defaultListener:onStateChanged --- No listener Attached");
        }

        @Override
        public void onError(MposError error) {
            Log.d("DefaultTcpIo", "defaultListener:onIncomingDataError --- No listener Attached");
        }

        @Override
        public void onIncomingData(byte[] data) {
            Log.d("DefaultTcpIo", "defaultListener:onIncomingData --- No listener Attached");
        }
    };

    private TcpTransportListener listener = DEFAULT_LISTENER;

    private ConnectThread connectThread;
    private ConnectedThread readThread;
    private String host;
    private int port;
    private String address;
    private ConnectionState state;
    /**
     * Set on the first lost link and passed to every later ConnectThread; nothing in this class
     * resets it.
     */
    private boolean connectionLost;

    public DefaultTcpIo(String host, int port) {
        this.host = host;
        this.port = port;
        // Reported address; for example, host "terminal" and port 9000 give "terminal:9000".
        this.address = host + ":" + port;
        this.state = ConnectionState.IDLE;
        this.connectionLost = false;
    }

    private void setState(ConnectionState state) {
        this.state = state;
        this.listener.onStateChanged(state);
    }

    private synchronized void setUpConnectedSocket(Socket socket) {
        Log.d("DefaultTcpIo", "connected");

        // Cancel the thread that completed the connection
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        // Cancel any thread currently running a connection
        if (readThread != null) {
            readThread.cancel();
            readThread = null;
        }

        // The read thread is installed before CONNECTED is reported, so a listener reacting to
        // CONNECTED can send at once.
        readThread = new ConnectedThread(socket, this);
        readThread.start();

        setState(ConnectionState.CONNECTED);
    }

    @Override
    public synchronized void connect() {
        // Only an attempt still in progress is cancelled, while any read thread is always stopped
        // so the old connection's reader ends before the new attempt.
        if (state == ConnectionState.CONNECTING) {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }

        if (readThread != null) {
            readThread.cancel();
            readThread = null;
        }

        connectThread = new ConnectThread(host, port, connectionLost, this);
        connectThread.start();

        setState(ConnectionState.CONNECTING);
    }

    @Override
    public void setListener(TcpTransportListener listener) {
        this.listener = listener;
    }

    public void onConnectError(MposError error) {
        listener.onError(error);
    }

    @Override
    public void onConnected(Socket socket) {
        // Cleared before setUpConnectedSocket so the thread that delivered this socket is not
        // cancelled there.
        connectThread = null;
        setUpConnectedSocket(socket);
    }

    @Override
    public void send(byte[] sendData) {
        ConnectedThread r;
        synchronized (this) {
            // Data is silently dropped unless the state is CONNECTED, including while
            // reconnecting. The write runs outside the lock so a slow write does not block connect
            // or disconnect.
            if (state != ConnectionState.CONNECTED) return;
            r = readThread;
        }
        r.write(sendData);
    }

    @Override
    public synchronized void disconnect() {
        // Listeners see DISCONNECTING and then DISCONNECTED within this call, and the second
        // report comes after both threads are cancelled.
        setState(ConnectionState.DISCONNECTING);

        Log.d("DefaultTcpIo", "disconnect");

        if (readThread != null) {
            readThread.cancel();
            readThread = null;
        }

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        setState(ConnectionState.DISCONNECTED);
    }

    @Override
    public void onError(MposError error) {
        listener.onError(error);
    }

    @Override
    public void onData(byte[] data) {
        this.listener.onIncomingData(data);
    }

    @Override
    public void clearListener() {
        this.listener = DEFAULT_LISTENER;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public synchronized void onDisconnected() {
        Log.i("DefaultTcpIo", "lost connection to device=" + address);
        // CONNECTED_UNAVAILABLE is reported here and again below, so listeners receive it twice.
        setState(ConnectionState.CONNECTED_UNAVAILABLE);

        if (readThread != null) {
            readThread.cancel();
            readThread = null;
        }

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        this.listener.onStateChanged(ConnectionState.CONNECTED_UNAVAILABLE);

        connectionLost = true;
        // Reconnects at once. Because the state is now CONNECTED_UNAVAILABLE, connect skips its
        // CONNECTING branch, starts a new ConnectThread and reports CONNECTING.
        connect();
    }
}
