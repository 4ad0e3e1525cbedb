/*
 * Adapts BluetoothConnector to the CommunicationModule contract and drives an EscPosPrinter over
 * the resulting connection. connect builds a new connector and starts discovery. The connector
 * reports back through onConnected, onDisconnected and onError, which complete or fail the stored
 * connect or disconnect listener and update the connection state. Printer operations first check
 * that the module is CONNECTED, the channel is open and a printer object exists.
 */
package io.mpos.accessories.sewoo.comlinks;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import escpos.printer.EscPosPrinter;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.components.printer.PrinterAccessoryComponentState;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.sewoo.b.ReceiptFormatter;
import io.mpos.accessories.sewoo.c.PrinterStatusMapper;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.io.IOException;

/**
 * This {@link CommunicationModule} deals with connecting and communicating with the sewoo receipt printer accessory
 * via Bluetooth.
 */
public class SewooCommunicationModule extends CommunicationModule implements ConnectionListener {

    /**
     * True from connect until completeConnect or onError; onError uses it to choose between
     * failing the connect listener and the disconnect listener.
     */
    private boolean connectInProgress = false;

    private BluetoothConnector connector;
    private Context context;
    private SuccessFailureListener connectListener;

    private EscPosPrinter printer;
    private SuccessFailureListener disconnectListener;

    /**
     * Construct a SewooCommunicationModule.
     *
     * @param context           The context that can be used to interact with Android (e.g.
     *                          BluetoothAdapter)
     * @param accessoryParameters The parameters to use with this accessory.
     */
    public SewooCommunicationModule(final Context context,
                                    final AccessoryParameters accessoryParameters) {
        super(accessoryParameters);
        mConnectionType = AccessoryConnectionType.EXTERNAL_ACCESSORY;
        this.context = context;
        // Obtain the default Bluetooth adapter once on the main thread
        final Handler handler = new Handler(this.context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter.getDefaultAdapter();
            }
        });
    }


    /**
     * The listener is cleared after its single call; then the flag is reset and the state is set
     * to CONNECTED.
     */
    private void completeConnect() {
        if (connectListener != null) {
            connectListener.onSuccess(null);
        }
        connectListener = null;
        connectInProgress = false;
        setConnectionState(AccessoryConnectionState.CONNECTED);
    }

    public void checkEscPosPrinterConnected() {
        // The state test comes first, so connector is read only when the state is CONNECTED.
        if (getConnectionState() != AccessoryConnectionState.CONNECTED || !connector.isConnected() || printer == null) {
            throw new IllegalStateException("Cannot do operations on the printer when not connected");
        }
    }

    @Override
    public void connect(CommunicationDelegate communicationDelegate, SuccessFailureListener failureListener) {
        // Bluetooth being off is reported through the listener, and the method returns before
        // connectInProgress is set, so a later connect is still allowed.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            MposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Bluetooth is deactivated on the phone. Please activate it.");
            failureListener.onFailure(error);
            return;
        }
        if (connectInProgress) {
            throw new IllegalStateException("Cannot connect while isConnectInProgress == true");
        }
        this.connectListener = failureListener;
        this.mDelegate = communicationDelegate;
        connectInProgress = true;
        // A new connector is built for each connect; a null name prefix from the parameters falls
        // back to the connector's default.
        connector = new BluetoothConnector(context, this, mAccessoryParameters.getBluetoothNamePrefix());
        connector.startDiscovery();
    }

    @Override
    public void disconnect(SuccessFailureListener f) {
        // The listener is stored before the call because connector.disconnect reports back through
        // onDisconnected or onError on this same thread before it returns.
        disconnectListener = f;
        connector.disconnect();
    }

    public PrinterAccessoryComponentState getPrinterState() {
        checkEscPosPrinterConnected();
        printer.checkPrinter();
        // The raw code is logged and mapped by PrinterStatusMapper, so 0x20 gives PAPER_EMPTY.
        int status = printer.getStatus();
        Log.d("SewooCommunicationModule", "Sewoo printer status: " + String.valueOf(status));
        return PrinterStatusMapper.fromStatusCode(status);
    }

    @Override
    public void onConnected() {
        // A fresh EscPosPrinter is created for each connection and dropped again in
        // onDisconnected.
        printer = new EscPosPrinter();
        completeConnect();
    }

    @Override
    public void onDisconnected() {
        printer = null;
        setConnectionState(AccessoryConnectionState.DISCONNECTED);
        if (disconnectListener != null) {
            disconnectListener.onSuccess(null);
        }
        disconnectListener = null;
    }

    @Override
    public void onError(MposError error) {
        Log.w("SewooCommunicationModule", "onError() error=" + error);
        // During a connect, the failure goes to the connect listener and the connector stops
        // discovery and connect attempts. Otherwise the error goes to a pending disconnect
        // listener, and with none it is only logged.
        if (connectInProgress) {
            if (connectListener != null) {
                connectListener.onFailure(error);
            }
            connectListener = null;
            Log.w("SewooCommunicationModule", "shutting down connect thread due to error.");
            connector.cancelConnect();
            connectInProgress = false;
        } else {
            if (disconnectListener != null) {
                disconnectListener.onFailure(error);
            }
            disconnectListener = null;
        }
    }

    /**
     * Print a template
     */
    public void printTemplate(ReceiptFormatter t) {
        // The formatter is rendered only after the connection check, and the charset and a
        // one-line feed are set before each print. An IOException is rethrown unchecked as
        // MposRuntimeException, while the IllegalStateException from the check passes straight
        // through.
        try {
            checkEscPosPrinterConnected();
            String cmd = t.render();
            printer.setCharset("UTF-8");
            printer.feedLines(1);
            printer.printText(cmd);
        } catch (IOException e) {
            throw new MposRuntimeException(new DefaultMposError(e));
        }
    }

    @Override
    public void sendData(byte[] bytes) {
        // NOOP
    }
}
