/*
 * Connects to the accessory described by AccessoryParameters and reports progress and the final
 * outcome to an AccessoryConnectListener through the event dispatcher. start picks one of three
 * paths: complete at once if a matching accessory is already connected, disconnect a different
 * connected accessory first, or connect directly. Connect results arrive through
 * connectionStateListener, which is registered with the provider while a connect is pending. An
 * ACCESSORY_NOT_FOUND failure schedules a retry after a timeout chosen by connection type; any
 * other failure ends the process. details holds the latest state, cancelRequested is checked
 * before each step, and completion delivers the listener's final callbacks and then drops the
 * listener.
 */
package io.mpos.cardprocess;

import bolts.Continuation;
import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.process.core.ProcessStateMapper;
import io.mpos.errors.util.DisplayTextEncoder;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ProviderHelper;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.StartableAccessoryProcess;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;

import java.util.concurrent.Callable;

/**
 * Process for connecting to accessory
 */
public class ConnectToAccessoryProcess implements StartableAccessoryProcess {

    private final Provider provider;
    private final EventDispatcher eventDispatcher;
    private final DefaultAccessoryModule accessoryModule;
    private final AccessoryParameters accessoryParameters;

    /**
     * Set to the accessory returned by connectToAccessory while connecting and replaced by the one
     * reported on success; cancelConnect passes it to the provider.
     */
    private Accessory connectedAccessory;
    /**
     * Null until the first state update, so isFinished reports false before then.
     */
    private AccessoryProcessDetails details;
    private AccessoryConnectListener connectListener;
    /**
     * Volatile so a value set by requestAbort is seen by the background retry continuation and the
     * dispatcher runnables, which may run on other threads.
     */
    private volatile boolean cancelRequested;

    /**
     * Reacts only to connect and cancel-connect outcomes; the disconnect callbacks do nothing.
     */
    private AccessoryConnectionStateListener connectionStateListener = new AccessoryConnectionStateListener() {
        @Override
        public void onAccessoryConnectSuccess(Accessory accessory) {
            Log.i("ConnectToAccessoryProcess", "connected to accessory: " + accessory.getFamily() + ":" + accessory.getAccessoryDetails().getSerialNumber());
            connectedAccessory = accessory;
            complete();
        }

        @Override
        public void onAccessoryConnectFailure(MposError error) {
            Log.i("ConnectToAccessoryProcess", "error connecting to accessory: " + error);
            handleConnectError(error);
        }

        @Override
        public void onAccessoryDisconnectSuccess(Accessory accessory) {
        }

        @Override
        public void onAccessoryDisconnectFailure(Accessory accessory, MposError error) {
        }

        @Override
        public void onAccessoryCancelConnectSuccess(Accessory accessory) {
            Log.i("ConnectToAccessoryProcess", "cancelled connecting to accessory");
            // A successful cancel ends the process as ABORTED.
            abort();
        }

        @Override
        public void onAccessoryCancelConnectFailure(Accessory accessory, MposError error) {
            // A failed cancel is only logged and leaves the process state unchanged.
            Log.i("ConnectToAccessoryProcess", "cancelling connect to accessory failed: " + error);
        }
    };

    public ConnectToAccessoryProcess(Provider provider,
                                     DefaultAccessoryModule accessoryModule,
                                     AccessoryParameters accessoryParameters,
                                     AccessoryConnectListener connectListener) {
        if (provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }

        this.provider = provider;
        this.eventDispatcher = ((DefaultProvider) this.provider).getPlatformToolkit().getEventDispatcher();
        this.accessoryModule = accessoryModule;
        this.accessoryParameters = accessoryParameters;
        this.connectListener = connectListener;
    }

    /**
     * The overall state and the encoded LCD lines are both derived from the single state detail,
     * so callers only pick the detail.
     */
    private AccessoryProcessDetails createDetails(AccessoryProcessDetailsStateDetails stateDetails, MposError error) {
        AccessoryProcessDetailsState state = ProcessStateMapper.accessoryState(stateDetails);

        String displayKey = ProcessStateMapper.accessoryPrompt(stateDetails).getKey();
        String displayText = DisplayTextEncoder.encode(displayKey);
        String[] lcdLines = DisplayTextEncoder.toLines(displayText);

        return new DefaultAccessoryProcessDetails(state, stateDetails, lcdLines, error);
    }

    private void updateState(AccessoryProcessDetailsStateDetails stateDetails) {
        // Replaces details and sends only a status change, not completion.
        details = createDetails(stateDetails, null);
        notifyStatusChanged(details);
    }

    private void cancelConnect() {
        Log.i("ConnectToAccessoryProcess", "Requesting cancellation for accessory connect");
        provider.cancelConnectToAccessory(connectedAccessory);
    }

    /**
     * Only COMPLETED, ABORTED and FAILED count as finished; null details or any other state give
     * false.
     */
    private boolean isFinished() {
        if (details != null) {
            AccessoryProcessDetailsState state = details.getState();
            switch (state) {
                case COMPLETED:
                case ABORTED:
                case FAILED:
                    return true;
                case CREATED:
                case CONNECTING_TO_ACCESSORY:
                case UPDATING_ACCESSORY:
                    return false;
            }
        }
        return false;
    }

    private void abort() {
        details = createDetails(AccessoryProcessDetailsStateDetails.ABORTED, null);
        notifyCompleted(null, details);
    }

    private void complete() {
        details = createDetails(AccessoryProcessDetailsStateDetails.COMPLETED, null);
        notifyCompleted(connectedAccessory, details);
    }

    private void failConnect(MposError error) {
        details = createDetails(AccessoryProcessDetailsStateDetails.FAILED, error);
        notifyCompleted(null, details);
    }

    /**
     * A cancellation requested while the last attempt was running ends the process here instead of
     * retrying.
     */
    private void retryConnect() {
        if (cancelRequested) {
            abort();
        } else {
            updateState(AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_RETRYING);
            // Removed because connect adds it again, which keeps a single registration across
            // retries.
            provider.removeAccessoryConnectionStateListener(connectionStateListener);
            // The wait before retrying depends on the connection type.
            final long timeout = ProviderHelper.getTimeoutAfterConnectFailure(accessoryParameters.getAccessoryConnectionType());
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws InterruptedException {
                    // If the sleep is interrupted the task faults, but continueWith still runs the
                    // continuation, so the retry or abort still happens.
                    Thread.sleep(timeout);
                    return null;
                }
            }).continueWith(new Continuation<Void, Void>() {
                public Void then(Task<Void> ignore) {
                    eventDispatcher.fire(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because a cancellation may have been requested during
                            // the wait.
                            if (cancelRequested) {
                                abort();
                            } else {
                                connect();
                            }
                        }
                    });
                    return null;
                }
            });
        }
    }

    private void handleConnectError(MposError error) {
        // Only ACCESSORY_NOT_FOUND retries, with no retry count, so the loop ends on success, on
        // another error type or on cancellation.
        if (error.getErrorType() == ErrorType.ACCESSORY_NOT_FOUND) {
            retryConnect();
        } else {
            failConnect(error);
        }
    }

    private void connect() {
        if (cancelRequested) {
            abort();
        } else {
            Log.i("ConnectToAccessoryProcess", "Connecting to accessory");
            provider.addAccessoryConnectionStateListener(connectionStateListener);
            // The returned accessory is stored at once so cancelConnect has something to cancel
            // while the connect is pending.
            connectedAccessory = provider.connectToAccessory(accessoryParameters);
        }
    }

    private void disconnectThenConnect(final Accessory accessory) {
        if (cancelRequested) {
            abort();
        } else {
            Log.i("ConnectToAccessoryProcess", "Disconnecting existing accessory and connecting to a new one");
            // Connecting waits for the module's disconnect to complete; its status updates are
            // ignored.
            accessoryModule.internalDisconnectFromAccessory(accessory, new AccessoryDisconnectListener2() {

                @Override
                public void onStatusChanged(AccessoryProcess accessoryProcess, Accessory ignore, AccessoryProcessDetails accessoryProcessDetails) {

                }

                @Override
                public void onCompleted(AccessoryProcess accessoryProcess, Accessory ignore, AccessoryProcessDetails accessoryProcessDetails) {
                    // Only a FAILED disconnect stops the process, and it fails with the
                    // disconnect's error; any other outcome proceeds to connect.
                    if (accessoryProcessDetails.getState() == AccessoryProcessDetailsState.FAILED) {
                        failConnect(accessoryProcessDetails.getError());
                    } else {
                        connect();
                    }
                }
            });
        }
    }


    private void notifyCompleted(final Accessory accessory, final AccessoryProcessDetails details) {
        Log.d("ConnectToAccessoryProcess", "accessory connection complete: " + details);
        // The state listener is removed on every terminal path, including an abort before any
        // connect was made.
        provider.removeAccessoryConnectionStateListener(connectionStateListener);
        if (connectListener != null) {
            eventDispatcher.fire(new Runnable() {
                @Override
                public void run() {
                    // The final details are delivered as a status change and then as completion;
                    // clearing the listener afterwards means any later notification is dropped.
                    ConnectToAccessoryProcess.this.connectListener.onStatusChanged(ConnectToAccessoryProcess.this, accessory, details);
                    ConnectToAccessoryProcess.this.connectListener.onCompleted(ConnectToAccessoryProcess.this, accessory, details);
                    connectListener = null;
                }
            });
        }
    }

    private void notifyStatusChanged(final AccessoryProcessDetails details) {
        Log.d("ConnectToAccessoryProcess", "accessory connection status changed: " + details);
        if (connectListener != null) {
            eventDispatcher.fire(new Runnable() {
                @Override
                public void run() {
                    connectListener.onStatusChanged(ConnectToAccessoryProcess.this, connectedAccessory, details);
                }
            });
        }
    }

    @Override
    public boolean canBeAborted() {
        // Abortable only once and only before a terminal state is reached.
        return !cancelRequested && !isFinished();
    }

    @Override
    public AccessoryProcessDetails getDetails() {
        return details;
    }

    @Override
    public boolean requestAbort() {
        if (canBeAborted()) {
            // The flag is set before cancelling so later steps and callbacks see it.
            cancelRequested = true;
            cancelConnect();
            return true;
        }
        return false;

    }

    @Override
    public void start() {
        Log.i("ConnectToAccessoryProcess", "Requesting connect to accessory: " + accessoryParameters);
        // A matching accessory that is already connected completes immediately, with no connecting
        // state reported first.
        if (accessoryModule.isConnected(accessoryParameters)) {
            connectedAccessory = accessoryModule.getConnectedAccessory(accessoryParameters);
            complete();
        } else if (accessoryModule.isConnected()) {
            updateState(AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY);
            disconnectThenConnect(accessoryModule.getConnectedAccessory());
        } else {
            updateState(AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY);
            connect();
        }
    }

}
