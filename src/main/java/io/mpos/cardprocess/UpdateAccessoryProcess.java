/*
 * Brings a connected accessory up to date and reports progress to an accessory update listener.
 * start checks the connection and asks the provider whether an update is required. Depending on
 * the answer, the process completes or runs the update; an accessory the check reports as not
 * whitelisted is provisioned first and then checked again. Each provider callback moves the
 * process to its next state by building a new details object. Every end state goes through finish,
 * which unregisters from the provider and delivers the final details on the event dispatcher. An
 * abort request only sets a flag, which takes effect at the next step boundary.
 */
package io.mpos.cardprocess;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import io.mpos.process.core.ProcessStateMapper;
import io.mpos.errors.util.DisplayTextEncoder;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.AccessoryProvisionListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.StartableAccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;

public class UpdateAccessoryProcess implements StartableAccessoryProcess {
    private final Provider provider;
    private final EventDispatcher eventDispatcher;
    private final DefaultAccessoryModule accessoryModule;
    /**
     * Replaced in start by the module's connected accessory, so later provider calls and callbacks
     * use that object.
     */
    private Accessory accessory;
    /**
     * Fully qualified because the imported AccessoryUpdateListener is the provider-level callback
     * type. This field holds the caller's listener and is cleared after completion is delivered.
     */
    private io.mpos.transactionprovider.AccessoryUpdateListener listener;
    private AccessoryProcessDetails details;
    /**
     * Set by requestAbort. checkForUpdate, performUpdate and provisionAccessory check it and end
     * as ABORTED instead of starting their step.
     */
    private boolean aborted;
    private AccessoryUpdateListener updateListener = new AccessoryUpdateListener() {
        @Override
        public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement accessoryUpdateRequirement) {
            Log.i("UpdateAccessoryProcess", "acc update check success");
            final AccessoryUpdateRequirementStatus status = accessoryUpdateRequirement.getUpdateRequirementStatus();
            // NO_UPDATE_AVAILABLE completes the process directly. An available update, whether
            // required or still in its grace period, is started. Other statuses cause no
            // transition.
            switch (status) {
                case NO_UPDATE_AVAILABLE:
                    onAccessoryUpdateSuccess(accessory);
                    break;
                case UPDATE_AVAILABLE_BUT_IN_GRACE_PERIOD:
                case UPDATE_AVAILABLE_AND_REQUIRED:
                    performUpdate();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error) {
            Log.i("UpdateAccessoryProcess", "acc update check failure " + error);
            // A not-whitelisted accessory is provisioned rather than failed. The update listener
            // is removed first because a successful provisioning calls checkForUpdate, which adds
            // it again.
            if (error.getErrorType() == ErrorType.ACCESSORY_NOT_WHITELISTED) {
                provider.removeAccessoryUpdateListener(updateListener);
                provisionAccessory();
            } else {
                Log.i("UpdateAccessoryProcess", "accessory checkupdate failure=" + error);
                Log.e("UpdateAccessoryProcess", "the error:", error.getException());
                fail(error);
            }
        }

        @Override
        public void onAccessoryUpdateSuccess(Accessory accessory) {
            Log.i("UpdateAccessoryProcess", "accessory update success");
            completeUpdate();
        }

        @Override
        public void onAccessoryUpdateFailure(Accessory accessory, final MposError error) {
            Log.i("UpdateAccessoryProcess", "accessory update failure" + error);
            fail(error);
        }
    };
    private AccessoryProvisionListener provisionListener = new AccessoryProvisionListener() {
        @Override
        public void onAccessoryProvisionSuccess(Accessory accessory) {
            Log.i("UpdateAccessoryProcess", "accessory provision successful");
            // Each provision callback unregisters the provision listener itself, because finish
            // removes only the update listener.
            UpdateAccessoryProcess.this.provider.removeAccessoryProvisionListener(provisionListener);
            checkForUpdate();
        }

        @Override
        public void onAccessoryProvisionFailure(Accessory accessory, MposError error) {
            Log.i("UpdateAccessoryProcess", "accessory provision failed" + error);
            UpdateAccessoryProcess.this.provider.removeAccessoryProvisionListener(provisionListener);
            fail(error);
        }
    };

    public UpdateAccessoryProcess(Provider provider, DefaultAccessoryModule accessoryModule, Accessory accessory,
                                  io.mpos.transactionprovider.AccessoryUpdateListener updateListener) {
        if (provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }
        this.provider = provider;
        this.eventDispatcher = ((DefaultProvider) provider).getPlatformToolkit().getEventDispatcher();
        this.accessoryModule = accessoryModule;
        this.accessory = accessory;
        this.listener = updateListener;
        // Starts in INITIALIZED, so getDetails and canBeAborted have a state before start runs.
        this.details = createDetails(AccessoryProcessDetailsStateDetails.INITIALIZED, null);
    }

    @Override
    public boolean requestAbort() {
        // Aborting never stops a running provider call; it only marks the flag. For example, an
        // abort during CHECKING_FOR_UPDATE ends as ABORTED when the check result leads to
        // performUpdate. A NO_UPDATE_AVAILABLE result still completes normally, because that path
        // does not check the flag.
        boolean abortable = canBeAborted();
        if (!abortable) {
            Log.i("UpdateAccessoryProcess", "Cannot be aborted");
        } else {
            Log.i("UpdateAccessoryProcess", "Abort requested");
            this.aborted = true;
        }
        return abortable;
    }

    @Override
    public boolean canBeAborted() {
        // Refused once aborted, once in a terminal state, or while the detail is
        // UPDATING_ACCESSORY, so an update in progress cannot be aborted.
        return !this.aborted &&
                !isTerminal() &&
                (this.details == null || this.details.getStateDetails() != AccessoryProcessDetailsStateDetails.UPDATING_ACCESSORY);
    }

    @Override
    public AccessoryProcessDetails getDetails() {
        return this.details;
    }

    @Override
    public void start() {
        Log.i("UpdateAccessoryProcess", "Requesting accessory update");
        if (!accessoryModule.isConnected(accessory)) {
            fail(new DefaultMposError(ErrorType.ACCESSORY_NOT_CONNECTED, "no accessory connected to update"));
        } else {
            accessory = accessoryModule.getConnectedAccessory();
            checkForUpdate();
        }
    }

    private void fail(MposError error) {
        finish(this.details = createDetails(AccessoryProcessDetailsStateDetails.FAILED, error));
    }

    private void finish(final AccessoryProcessDetails details) {
        Log.d("UpdateAccessoryProcess", "accessory update completed: " + details);

        // Only the update listener is removed here; the provision listener is removed in its own
        // callbacks. The caller's listener is called without a null check, so a non-null listener
        // is required. It receives onStatusChanged then onCompleted before being cleared.
        provider.removeAccessoryUpdateListener(updateListener);
        eventDispatcher.fire(new Runnable() {
            @Override
            public void run() {
                listener.onStatusChanged(UpdateAccessoryProcess.this, accessory, details);
                listener.onCompleted(UpdateAccessoryProcess.this, accessory, details);
                UpdateAccessoryProcess.this.listener = null;
            }
        });
    }

    private void transitionTo(AccessoryProcessDetailsStateDetails state) {
        this.notifyStatusChanged(this.details = createDetails(state, null));
    }

    // True once the process has completed, been aborted or failed.
    private boolean isTerminal() {
        if (this.details != null) {
            // States not listed here, and a null details object, count as not terminal.
            switch (this.details.getState()) {
                case CREATED:
                case CONNECTING_TO_ACCESSORY:
                case UPDATING_ACCESSORY:
                    return false;
                case COMPLETED:
                case ABORTED:
                case FAILED:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    private void checkForUpdate() {

        // The abort check comes before registering with or calling the provider, so an aborted
        // process makes no further provider requests.
        if (this.aborted) {
            abortProcess();
        } else {
            Log.i("UpdateAccessoryProcess", "checking for accessory update");
            // The listener is added before the request so the result reaches this process.
            provider.addAccessoryUpdateListener(updateListener);
            this.transitionTo(AccessoryProcessDetailsStateDetails.CHECKING_FOR_UPDATE);
            provider.checkUpdateRequirementForAccessory(accessory);
        }
    }

    /**
     * Maps the detail to a coarse state and encodes its prompt key into display information; error
     * is set only on the FAILED path.
     */
    private AccessoryProcessDetails createDetails(AccessoryProcessDetailsStateDetails state, MposError error) {
        AccessoryProcessDetailsState accessoryState = ProcessStateMapper.accessoryState(state);

        String prompt = DisplayTextEncoder.encodeKey(ProcessStateMapper.accessoryPrompt(state).getKey());
        String[] information = DisplayTextEncoder.toInformation(prompt);
        return new DefaultAccessoryProcessDetails(accessoryState, state,
                information, error);

    }

    private void notifyStatusChanged(final AccessoryProcessDetails details) {
        Log.d("UpdateAccessoryProcess", "accessory update status changed: " + details);

        // Status notifications are dropped once finish has cleared the listener.
        if (listener != null) {
            this.eventDispatcher.fire(new Runnable() {
                @Override
                public void run() {
                    listener.onStatusChanged(UpdateAccessoryProcess.this, accessory, details);
                }
            });
        }
    }

    private void performUpdate() {
        if (this.aborted) {
            abortProcess();
        } else {
            Log.i("UpdateAccessoryProcess", "updating accessory ");
            this.transitionTo(AccessoryProcessDetailsStateDetails.UPDATING_ACCESSORY);
            // Once this detail is set, canBeAborted returns false until the process ends.
            provider.updateAccessory(accessory);
        }
    }

    private void provisionAccessory() {
        if (this.aborted) {
            abortProcess();
        } else {
            Log.i("UpdateAccessoryProcess", "provisioning accessory ");
            this.provider.addAccessoryProvisionListener(provisionListener);
            this.transitionTo(AccessoryProcessDetailsStateDetails.PROVISIONING_ACCESSORY);
            provider.provisionAccessory(accessory);
        }
    }

    private void abortProcess() {
        finish(this.details = createDetails(AccessoryProcessDetailsStateDetails.ABORTED, null));
    }

    private void completeUpdate() {
        finish(this.details = createDetails(AccessoryProcessDetailsStateDetails.COMPLETED, null));
    }
}
