/*
 * Adapts a TCP link to the accessory CommunicationModule contract. The constructor wires a
 * DefaultTcpIo for the configured host and port under a TcpConnectionManager that reports back
 * here. connect and disconnect store a one-shot SuccessFailureListener that the transport
 * callbacks complete, and the connection state changes only in response to those callbacks.
 * Incoming bytes go to the communication delegate, and sendData is allowed only while CONNECTED.
 */
package io.mpos.comlinks.tcp;

import bolts.Task;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.comlinks.tcp.connection.TcpConnectionManager;
import io.mpos.comlinks.tcp.transport.DefaultTcpIo;
import io.mpos.comlinks.tcp.transport.TcpTransport;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.concurrent.ConcurrentHelper;

import java.util.concurrent.Callable;

public class TcpCommunicationModule extends CommunicationModule implements TcpEventListener {

    private TcpTransport transport;
    private TcpConnectionManager connection;
    /**
     * Pending one-shot callback for the current connect or disconnect; it is cleared after it
     * fires, so later events do not reach it.
     */
    private SuccessFailureListener listener;
    private String address;

    public TcpCommunicationModule(AccessoryParameters parameters) {
        super(parameters);

        mConnectionType = AccessoryConnectionType.TCP;
        transport = new DefaultTcpIo(parameters.getTcpRemote(), parameters.getTcpPort());
        connection = new TcpConnectionManager(transport, this);
        setConnectionState(AccessoryConnectionState.DISCONNECTED);
    }
    
    private void notifyConnectSuccess() {
        if (listener != null) {
            listener.onSuccess(address);
            listener = null;
        }
    }

    private void notifyConnectFailure(MposError error) {
        if (listener != null) {
            listener.onFailure(error);
            listener = null;
        }
    }

    @Override
    public void connect(CommunicationDelegate delegate, final SuccessFailureListener listener) {
        if (getConnectionState() != AccessoryConnectionState.DISCONNECTED) {
            // Any state other than DISCONNECTED is rejected, including CONNECTED_BUT_UNAVAILABLE.
            throw new MposRuntimeException(ErrorType.ACCESSORY_ALREADY_CONNECTED, "Cannot connect to already connected accessory.");
        }
        setCommunicationDelegate(delegate);
        this.listener = listener;
        connection.connect();
    }

    @Override
    public void disconnect(SuccessFailureListener listener) {
        // There is no state check here. Once connect has attached the manager, DefaultTcpIo
        // reports DISCONNECTED synchronously inside disconnect, so onDisconnected completes this
        // listener before the call returns.
        this.listener = listener;
        connection.disconnect();
    }

    @Override
    public void onConnected(String address) {
        // Ignores repeated CONNECTED reports. After a reconnect from CONNECTED_BUT_UNAVAILABLE the
        // listener is already null, so only the state and address change.
        if (mConnectionState != AccessoryConnectionState.CONNECTED) {
            this.address = address;
            notifyConnectSuccess();
            setConnectionState(AccessoryConnectionState.CONNECTED);
        }

    }

    @Override
    public void onConnectedButUnavailable(String address) {
        // DefaultTcpIo reports CONNECTED_UNAVAILABLE twice for one lost link, and this check turns
        // the second report into a no-op.
        if (mConnectionState != AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE) {
            setConnectionState(AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE);
        }
    }

    @Override
    public void onDisconnected(String address) {
        setConnectionState(AccessoryConnectionState.DISCONNECTED);
        // Completes any pending listener with success, whether it came from disconnect or from a
        // connect that never finished.
        notifyConnectSuccess();
        this.address = null;
    }

    @Override
    public void onError(MposError error) {
        // Fails the pending listener without changing the connection state; when no listener is
        // pending, the error goes nowhere.
        notifyConnectFailure(error);
    }

    @Override
    public void onIncomingData(final byte[] data) {
        // Exceptions thrown by the delegate are handed to
        // ConcurrentHelper.throwUncaughtExceptionOnMainThread instead of staying inside the Task.
        // Data that arrives before a delegate is set is dropped.
        Task.call(new Callable() {
            @Override
            public Void call() {
                try {
                    if (mDelegate != null) {
                        mDelegate.onIncomingData(data);
                    }
                } catch (Exception e) {
                    ConcurrentHelper.throwUncaughtExceptionOnMainThread(e);
                }
                return null;
            }
        });
    }

    @Override
    public void sendData(byte[] pSendData) {
        if (getConnectionState() != AccessoryConnectionState.CONNECTED) {
            throw new MposRuntimeException(ErrorType.ACCESSORY_NOT_CONNECTED, "Cannot send data to not connected accessory.");
        }
        connection.sendData(pSendData);
    }
}
