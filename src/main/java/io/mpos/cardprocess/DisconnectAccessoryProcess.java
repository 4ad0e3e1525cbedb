/*
 * Runs a one-shot disconnect of a connected accessory and reports progress to an
 * AccessoryDisconnectListener2. start checks the accessory module. If the accessory is connected,
 * the process moves to DISCONNECTING_FROM_ACCESSORY, registers its connection-state listener with
 * the provider and asks the provider to disconnect; the provider's success or failure callback
 * then moves it to COMPLETED or FAILED. Every state change builds a new details object, and
 * listener calls go through the platform event dispatcher. The process cannot be aborted.
 */
package io.mpos.cardprocess;

import io.mpos.accessories.Accessory;
import io.mpos.process.core.ProcessStateMapper;
import io.mpos.errors.util.DisplayTextEncoder;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.StartableAccessoryProcess;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;

public class DisconnectAccessoryProcess implements StartableAccessoryProcess {
    private final Provider provider;
    private final EventDispatcher eventDispatcher;
    private final DefaultAccessoryModule accessoryModule;
    private final Accessory accessory;
    /**
     * Null until start is called; each transition replaces it with a new details object.
     */
    private AccessoryProcessDetails details;
    /**
     * Cleared by the completion runnable, after which notifyStatusChanged skips notifications.
     */
    private AccessoryDisconnectListener2 disconnectListener;
    /**
     * Only the two disconnect callbacks act; connect and cancel-connect events are ignored. It is
     * added to the provider in disconnect and removed again in finish.
     */
    private AccessoryConnectionStateListener connectionListener = new AccessoryConnectionStateListener() {
        @Override
        public void onAccessoryConnectSuccess(Accessory accessory) {
        }

        @Override
        public void onAccessoryConnectFailure(MposError error) {
        }

        @Override
        public void onAccessoryDisconnectSuccess(Accessory accessory) {
            Log.i("DisconnectFromAccessoryProcess", "accessory disconnection success");
            DisconnectAccessoryProcess.this.succeed();
        }

        @Override
        public void onAccessoryDisconnectFailure(Accessory accessory, final MposError error) {
            Log.i("DisconnectFromAccessoryProcess", "accessory disconnection failed");
            DisconnectAccessoryProcess.this.fail(error);
        }

        @Override
        public void onAccessoryCancelConnectSuccess(Accessory accessory) {
        }

        @Override
        public void onAccessoryCancelConnectFailure(Accessory accessory, MposError error) {
        }
    };

    public DisconnectAccessoryProcess(Provider provider, DefaultAccessoryModule accessoryModule, Accessory accessory,
                                      AccessoryDisconnectListener2 disconnectListener) {
        if (provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }
        this.provider = provider;
        // The provider must be a DefaultProvider, or this cast throws ClassCastException. The null
        // check above runs first, so a null provider gets the clearer IllegalStateException.
        this.eventDispatcher = ((DefaultProvider) provider).getPlatformToolkit().getEventDispatcher();
        this.accessoryModule = accessoryModule;
        this.accessory = accessory;
        this.disconnectListener = disconnectListener;
    }

    /**
     * Always refuses: once started, the disconnect runs until it completes or fails.
     */
    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public boolean canBeAborted() {
        return false;
    }

    @Override
    public AccessoryProcessDetails getDetails() {
        return this.details;
    }

    @Override
    public void start() {
        Log.i("DisconnectFromAccessoryProcess", "requesting accessory disconnection");
        // An accessory that is not connected ends the process at once as FAILED with
        // ACCESSORY_ALREADY_DISCONNECTED, without contacting the provider.
        if (!accessoryModule.isConnected(accessory)) {
            fail(new DefaultMposError(ErrorType.ACCESSORY_ALREADY_DISCONNECTED, "accessory not connected"));
        } else {
            disconnect();
        }
    }

    private void disconnect() {
        Log.i("DisconnectFromAccessoryProcess", "disconnecting accessory");
        transitionTo(AccessoryProcessDetailsStateDetails.DISCONNECTING_FROM_ACCESSORY);
        // The listener is added before the disconnect request so that the provider's result
        // callback reaches this process.
        provider.addAccessoryConnectionStateListener(connectionListener);
        provider.disconnectFromAccessory(accessory);
    }

    private void fail(MposError error) {
        finish(this.details = createDetails(AccessoryProcessDetailsStateDetails.FAILED, error));
    }

    private void finish(final AccessoryProcessDetails details) {
        Log.d("DisconnectFromAccessoryProcess", "accessory disconnection complete: " + details);

        // Detaches from provider events first, then hands the final details to the listener. The
        // listener gets onStatusChanged followed by onCompleted, both on the event dispatcher, and
        // the reference is dropped afterwards.
        provider.removeAccessoryConnectionStateListener(connectionListener);
        if (this.disconnectListener != null) {
            this.eventDispatcher.fire(new Runnable() {
                @Override
                public void run() {
                    DisconnectAccessoryProcess.this.disconnectListener.onStatusChanged(DisconnectAccessoryProcess.this, accessory, details);
                    DisconnectAccessoryProcess.this.disconnectListener.onCompleted(DisconnectAccessoryProcess.this, accessory, details);
                    DisconnectAccessoryProcess.this.disconnectListener = null;
                }
            });
        }
    }

    private void transitionTo(AccessoryProcessDetailsStateDetails state) {
        this.notifyStatusChanged(this.details = createDetails(state, null));
    }

    private void succeed() {
        finish(this.details = createDetails(AccessoryProcessDetailsStateDetails.COMPLETED, null));
    }

    /**
     * Derives the coarse state from the detail through ProcessStateMapper and builds the display
     * information from the encoded key of the mapped prompt, so each detail value carries its own
     * prompt. Within this class, error is non-null only on the FAILED path.
     */
    private AccessoryProcessDetails createDetails(AccessoryProcessDetailsStateDetails state, MposError error) {
        AccessoryProcessDetailsState accessoryState = ProcessStateMapper.accessoryState(state);

        String prompt = DisplayTextEncoder.encodeKey(ProcessStateMapper.accessoryPrompt(state).getKey());

        String[] information = DisplayTextEncoder.toInformation(prompt);

        return new DefaultAccessoryProcessDetails(accessoryState, state,
                information, error);

    }

    private void notifyStatusChanged(final AccessoryProcessDetails details) {
        Log.d("DisconnectFromAccessoryProcess", "accessory connection status changed: " + details);

        if (this.disconnectListener != null) {
            this.eventDispatcher.fire(new Runnable() {
                @Override
                public void run() {
                    DisconnectAccessoryProcess.this.disconnectListener.onStatusChanged(DisconnectAccessoryProcess.this, accessory, details);
                }
            });
        }
    }



}
