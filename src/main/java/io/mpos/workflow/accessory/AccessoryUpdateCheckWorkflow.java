/*
 * Decides whether a payment accessory needs firmware, software, configuration or security updates,
 * and reports the result to an update listener. checkForUpdate either answers at once for one
 * accessory type or runs startUpdate as a Bolts task. startUpdate marks the accessory as updating
 * and requests the whitelist from the accessory processor. The whitelist is stored in the resource
 * handler and this accessory's entry is looked up; when the local configuration enables the check,
 * the server's update status chooses between a plain answer and a check against the accessory's
 * own configuration. Encryption checks then refine the requirement before it is stored on the
 * accessory, and every outcome ends in notifyUpdateSuccess or notifyUpdateFailure, which set the
 * accessory back to idle.
 */
package io.mpos.workflow.accessory;

import bolts.Continuation;
import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.internal.processors.AccessoryProcessor;
import io.mpos.workflow.AbstractWorkflow;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.Callable;

public class AccessoryUpdateCheckWorkflow extends AbstractWorkflow {

    /**
     * Set by checkForUpdate. Both notify methods tolerate null, in which case only the state reset
     * happens.
     */
    public AccessoryUpdateListener updateListener;

    final private AbstractPaymentAccessory paymentAccessory;
    // when false, the check runs on the calling thread
    boolean runInBackground = true;

    public AccessoryUpdateCheckWorkflow(DefaultProvider provider, AbstractPaymentAccessory accessory) {
        super(provider);
        this.paymentAccessory = accessory;
    }

    /**
     * The updating state is published before any whitelist request, and each later path resets it
     * to idle through the notify methods.
     */
    private void startUpdate() {
        paymentAccessory.propagateAccessoryState(AccessoryState.UPDATING);
        fetchWhitelist();
    }

    /**
     * Chooses one of three paths by the server's update status. OK means no update, and INVALID
     * means the components the device itself lists are required. Any other status, null included,
     * makes the workflow read the device configuration and run the component checks before
     * applying the result.
     */
    private void evaluateUpdateResponse(final DefaultAccessoryUpdateRequirement updateRequirements, final WhitelistAccessory resource) {
        if (WhitelistAccessory.UpdateStatus.OK == resource.getUpdateStatus()) {
            Log.t("AccessoryUpdateCheckWorkflow", "response from server indicated that we don't need to update");
            updateRequirements.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE);
            applyUpdateRequirement(updateRequirements, resource);
        } else if (WhitelistAccessory.UpdateStatus.INVALID == resource.getUpdateStatus()) {
            Log.t("AccessoryUpdateCheckWorkflow", "response from server indicated that we have to update - device says to update the following components: " + paymentAccessory.getComponentsToUpdate());
            updateRequirements.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED);
            for (AccessoryUpdateRequirementComponent component : paymentAccessory.getComponentsToUpdate()) {
                updateRequirements.addRequiredComponent(component);
            }
            applyUpdateRequirement(updateRequirements, resource);
        } else {
            Log.t("AccessoryUpdateCheckWorkflow", "device checks configuration itself");
            paymentAccessory.getSystemModule().getConfiguration(new SystemGetConfigurationListener() {
                @Override
                public void failure(Accessory accessory, MposError error) {
                    notifyUpdateFailure(error);
                }

                @Override
                public void success(Accessory accessory, Set<ConfigurationItem> configurationItems) {
                    // The fetched configuration is stored on the accessory first, and then the
                    // component checks and the apply step run in that order inside this callback.
                    // If reading the configuration fails, failure is reported and nothing is
                    // applied.
                    paymentAccessory.setCurrentConfiguration(configurationItems);
                    checkComponentUpdates(updateRequirements, resource);
                    applyUpdateRequirement(updateRequirements, resource);
                }
            });
        }
    }

    private void fetchWhitelist() {
        mProvider.getAccessoryProcessor().requestWhitelist(new GenericOperationSuccessFailureListener<AccessoryProcessor, Set<WhitelistAccessory>>() {
            @Override
            public void onOperationSuccess(AccessoryProcessor source, Set<WhitelistAccessory> whitelist) {
                // The whitelist must be stored before performUpdateCheck runs, because that method
                // looks the accessory up in the resource handler rather than in this set.
                mProvider.getResourceHandler().updateWhitelist(whitelist);
                performUpdateCheck();
            }

            @Override
            public void onOperationFailure(AccessoryProcessor source, MposError error) {
                notifyUpdateFailure(error);
            }
        });
    }

    /**
     * Encryption checks run before the requirement is stored, so the stored and reported
     * requirement already carries any security component they add.
     */
    private void applyUpdateRequirement(final DefaultAccessoryUpdateRequirement requirement, WhitelistAccessory resource) {
        checkEncryptionRequirements(requirement, resource);

        paymentAccessory.setUpdateRequirement(requirement);

        Log.t("AccessoryUpdateCheckWorkflow", "update requirements=" + requirement);
        notifyUpdateSuccess(requirement);
    }

    private void performUpdateCheck() {
        WhitelistAccessory resource;
        try {
            // A failed lookup throws MposRuntimeException. Its error is reported as a failure and
            // the check stops without setting the profiler identifier.
            resource = mProvider.getResourceHandler().getWhitelistAccessoryForAccessory(paymentAccessory);
            getProfiler().setAccessoryIdentifier(resource.getIdentifier());
        } catch (MposRuntimeException e) {
            notifyUpdateFailure(e.getError());
            return;
        }
        // The requirement starts as no update with an empty component set. Later steps only add
        // components and raise the status to required; none lowers it.
        DefaultAccessoryUpdateRequirement updateRequirements = new DefaultAccessoryUpdateRequirement(AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE, EnumSet.noneOf(AccessoryUpdateRequirementComponent.class));
        if (DefaultProvider.getProviderLocalConfiguration().isAccessoryUpdatedCheckEnabled()) {
            evaluateUpdateResponse(updateRequirements, resource);
        } else {
            // With the check disabled, neither the whitelist status nor the encryption checks are
            // consulted, and the empty requirement is reported without being stored on the
            // accessory.
            Log.t("AccessoryUpdateCheckWorkflow", "Skipping update check.");
            notifyUpdateSuccess(updateRequirements);
        }
    }


    /**
     * Marks SECURITY and the required status when the whitelist entry reports an encryption status
     * other than OK. Otherwise it compares each encryption type the device supports with the set
     * the server requires.
     */
    private void checkEncryptionRequirements(DefaultAccessoryUpdateRequirement updateRequirements, WhitelistAccessory accessory) {
        EncryptionDetails encryptionDetails = paymentAccessory.getEncryptionDetails();
        Log.t("AccessoryUpdateCheckWorkflow", "encryption details generic=" + encryptionDetails.getGenericState() + " sred=" + encryptionDetails.getSredState() + " pin=" + encryptionDetails.getPinState());
        if (accessory != null && accessory.getEncryptionStatus() != null && !accessory.getEncryptionStatus().equals(WhitelistAccessory.EncryptionStatus.OK)) {
            Log.d("AccessoryUpdateCheckWorkflow", "check resulted in a required security update");
            updateRequirements.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY);
            updateRequirements.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED);

        } else {

            EnumSet<WhitelistAccessory.RequiredEncryption> requiredEncryption = accessory.getRequiredEncryption();
            Log.t("AccessoryUpdateCheckWorkflow", "Required encryption from server=" + requiredEncryption);
            // A type the device reports as not available is skipped; any other type needs an
            // update only when it is not ready and the server requires it. Example: sred not ready
            // with SRED in the required set adds SECURITY. Sred ready passes even if required, and
            // a pin that is not ready passes when PIN is absent from the set.
            if (encryptionDetails.getSredState() != EncryptionDetailsState.NOT_AVAILABLE) {
                if (encryptionDetails.getSredState() != EncryptionDetailsState.READY && requiredEncryption.contains(WhitelistAccessory.RequiredEncryption.SRED)) {
                    Log.d("AccessoryUpdateCheckWorkflow", "check resulted in a required security update (sred)");
                    updateRequirements.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY);
                    updateRequirements.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED);
                } else {
                    Log.t("AccessoryUpdateCheckWorkflow", "Encryption (sred) is up to date.");
                }
            }
            if (encryptionDetails.getPinState() != EncryptionDetailsState.NOT_AVAILABLE) {
                if (encryptionDetails.getPinState() != EncryptionDetailsState.READY && requiredEncryption.contains(WhitelistAccessory.RequiredEncryption.PIN)) {
                    Log.d("AccessoryUpdateCheckWorkflow", "check resulted in a required security update (pin)");
                    updateRequirements.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY);
                    updateRequirements.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED);
                } else {
                    Log.t("AccessoryUpdateCheckWorkflow", "Encryption (pin) is up to date.");
                }
            }
            if (encryptionDetails.getGenericState() != EncryptionDetailsState.NOT_AVAILABLE) {
                if (encryptionDetails.getGenericState() != EncryptionDetailsState.READY && requiredEncryption.contains(WhitelistAccessory.RequiredEncryption.GENERIC)) {
                    Log.d("AccessoryUpdateCheckWorkflow", "check resulted in a required security update (generic)");
                    updateRequirements.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY);
                    updateRequirements.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED);
                } else {
                    Log.t("AccessoryUpdateCheckWorkflow", "Encryption (generic) is up to date.");
                }
            }
        }
    }

    /**
     * Each check is made against the whitelist entry. The checks add to each other rather than
     * exclude each other, and a broader update pulls in the narrower ones: firmware implies
     * software and configuration, and software implies configuration.
     */
    private void checkComponentUpdates(DefaultAccessoryUpdateRequirement updateRequirements, WhitelistAccessory accessory) {
        if (paymentAccessory.firmwareUpdateRequired(accessory)) {
            Log.d("AccessoryUpdateCheckWorkflow", "check resulted in a required firmware update");
            updateRequirements.addRequiredComponent(AccessoryUpdateRequirementComponent.FIRMWARE);
            updateRequirements.addRequiredComponent(AccessoryUpdateRequirementComponent.SOFTWARE);
            updateRequirements.addRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION);
            updateRequirements.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED);
        } else {
            Log.t("AccessoryUpdateCheckWorkflow", "firmware is up to date");
        }
        // Example: with firmware up to date but software required, this yields SOFTWARE and
        // CONFIGURATION and raises the status to required.
        if (paymentAccessory.softwareUpdateRequired(accessory)) {
            Log.d("AccessoryUpdateCheckWorkflow", "check resulted in a required software update");
            updateRequirements.addRequiredComponent(AccessoryUpdateRequirementComponent.SOFTWARE);
            updateRequirements.addRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION);
            updateRequirements.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED);
        } else {
            Log.t("AccessoryUpdateCheckWorkflow", "software is up to date");
        }
        if (paymentAccessory.configurationUpdateRequired(accessory)) {
            Log.d("AccessoryUpdateCheckWorkflow", "check resulted in a required configuration update");
            updateRequirements.addRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION);
            updateRequirements.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED);
        } else {
            Log.t("AccessoryUpdateCheckWorkflow", "config is up to date");
        }
    }

    /**
     * Resets the accessory to idle before telling the listener, so the listener is called with the
     * accessory already idle.
     */
    protected void notifyUpdateSuccess(AccessoryUpdateRequirement response) {
        paymentAccessory.propagateAccessoryState(AccessoryState.IDLE);
        if (updateListener != null) {
            updateListener.onAccessoryCheckUpdateSuccess(paymentAccessory, response);
        }
    }

    protected void notifyUpdateFailure(MposError mposError) {
        paymentAccessory.propagateAccessoryState(AccessoryState.IDLE);
        if (updateListener != null) {
            updateListener.onAccessoryCheckUpdateFailure(paymentAccessory, mposError);
        }
    }

    /**
     * Stores the listener first, since every path, including the immediate answer below, ends in a
     * notify method that reads it.
     */
    public void checkForUpdate(AccessoryUpdateListener listener) {
        Log.t("AccessoryUpdateCheckWorkflow", "start");
        this.updateListener = listener;

        // This accessory type is answered at once with no update and no components, without
        // entering the updating state or requesting the whitelist.
        if (paymentAccessory.getType() == AccessoryType.VERIFONE_E355) {
            AccessoryUpdateRequirement updateRequirement = new DefaultAccessoryUpdateRequirement(AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE, EnumSet.noneOf(AccessoryUpdateRequirementComponent.class));
            notifyUpdateSuccess(updateRequirement);
        } else {

            Callable<Void> updateCheckCallable = new Callable<Void>() {
                @Override
                public Void call() {
                    return runUpdate();
                }

                public Void runUpdate() {
                    startUpdate();
                    return null;
                }
            };

            if (!runInBackground) {
                Task.call(updateCheckCallable);
            } else {
                // The continuation reports a cancelled or faulted task as a failure wrapping the
                // task's error; an exception thrown while startUpdate runs is one such case. A
                // normal completion adds nothing here, since the result of the check arrives
                // through the listener callbacks.
                Task.callInBackground(updateCheckCallable).continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) {
                        if (task.isCancelled() || task.isFaulted()) {
                            notifyUpdateFailure(new DefaultMposError(task.getError()));
                        }

                        return null;
                    }
                });
            }

        }
    }
}
