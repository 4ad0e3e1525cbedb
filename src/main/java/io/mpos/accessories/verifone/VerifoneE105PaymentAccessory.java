/*
 * Connects to a card reader and drives it through the shared payment accessory base. The
 * constructor fixes the reader's features, marks all encryption states READY, sets placeholder
 * details and battery values, and attaches the modules. Each incoming packet passes through
 * handleQueuedData: low-battery and PIN key events are reported to the status module first, then
 * the packet goes to the current delegate ResponseHandler, which a module installs. connect keeps
 * the caller's listener until the CONNECTED state arrives and ConnectionInitializer finishes.
 * Disconnection, unavailability and abort clear the delegate, so a handler from an earlier session
 * gets no more data.
 */
package io.mpos.accessories.verifone;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.verifone.handlers.ResponseHandler;
import io.mpos.accessories.verifone.callback.response.PinCallback;
import io.mpos.accessories.verifone.codes.StatusWord;
import io.mpos.accessories.verifone.codes.DeviceCode;
import io.mpos.accessories.verifone.results.ConnectionInitializer;
import io.mpos.accessories.verifone.modules.VerifoneE105CardProcessingModule;
import io.mpos.accessories.verifone.modules.VerifoneE105SecurityModule;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.accessories.verifone.modules.VerifoneE105SystemModule;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.AbstractDisplayModule;
import io.mpos.shared.accessories.modules.GenericInteractionModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.EnumSet;

public class VerifoneE105PaymentAccessory extends AbstractPaymentAccessory {

    /**
     * Receives every queued packet after the battery and key checks. While it is null, packets are
     * logged and dropped.
     */
    private ResponseHandler delegateHandler;
    /**
     * Held from connect until ConnectionInitializer reports back on CONNECTED, then set to null.
     * The transport failure path also reports through this field.
     */
    private SuccessFailureListener connectListener;

    public VerifoneE105PaymentAccessory(CommunicationModule communicationModule) {
        super(communicationModule);
        super.mAccessoryType = AccessoryType.VERIFONE_E105;
        super.mAccessoryFamily = AccessoryFamily.VERIFONE_E105;

        super.mAccessoryDetails = new DefaultAccessoryDetails(null, null, null, null);

        EnumSet<PaymentAccessoryFeatures> e105Features = EnumSet.of(PaymentAccessoryFeatures.ICC, PaymentAccessoryFeatures.EMV_KERNEL,
                PaymentAccessoryFeatures.SRED_ENCRYPTION, PaymentAccessoryFeatures.PIN_ENCRYPTION, PaymentAccessoryFeatures.KEYPAD,
                PaymentAccessoryFeatures.ONLINE_TRANSACTIONS, PaymentAccessoryFeatures.OFFLINE_PIN, PaymentAccessoryFeatures.REFUND);
        super.mPaymentAccessoryFeatures = e105Features;

        super.mPaymentAccessoryRequirements = EnumSet.of(PaymentAccessoryRequirement.AUTHENTICATE_BEFORE_UPDATE);

        // Every encryption state starts as READY, and no key-loading step in this class changes
        // that.
        this.mEncryptionDetails = new EncryptionDetails();
        this.mEncryptionDetails.setSredState(EncryptionDetailsState.READY);
        this.mEncryptionDetails.setPinState(EncryptionDetailsState.READY);
        this.mEncryptionDetails.setGenericState(EncryptionDetailsState.READY);

        // -1 with UNKNOWN means no battery reading yet. These values change only through the
        // setters below or the status module.
        this.mBatteryLevel = -1;
        this.mAccessoryBatteryState = AccessoryBatteryState.UNKNOWN;

        // These fixed details stay in place until setAccessoryDetails replaces them.
        this.mAccessoryDetails = new DefaultAccessoryDetails("01050815", "n/a", "n/a", "TEST");

        // The reader gets no display commands from this module. Each display call reports success
        // at once and echoes its inputs back to the listener, and the idle-timeout methods do
        // nothing.
        mDisplayModule = new AbstractDisplayModule(this) {
            @Override
            public void displayIdleScreen(DisplayIdleScreenListener listener) {
                if (listener != null) {
                    listener.success(VerifoneE105PaymentAccessory.this);
                }

            }

            @Override
            public void displayIdleScreenAfterTimeout() {

            }

            @Override
            public void cancelDisplayIdleScreenAfterTimeout() {

            }


            @Override
            public void displayPinUpdate(PinInformation pinInformation, String[] headerFooter, DisplayPinUpdateListener listener) {
                if (listener != null) {
                    listener.success(VerifoneE105PaymentAccessory.this, pinInformation, headerFooter);
                }
            }

            @Override
            public void displayText(String[] text, GenericOperationSuccessFailureListener listener) {
                if (listener != null) {
                    listener.onOperationSuccess(VerifoneE105PaymentAccessory.this, text);
                }
            }
        };
        mInteractionModule = new GenericInteractionModule(this);
        mCardProcessingModule = new VerifoneE105CardProcessingModule(this);
        mSystemModule = new VerifoneE105SystemModule(this);
        mSecurityModule = new VerifoneE105SecurityModule(this);
        mStatusModule = new VerifoneE105StatusModule(this);
    }

    /**
     * Runs before the delegate sees the packet, so battery and key events reach the status module
     * even when no delegate is set.
     */
    private void dispatchResponse(byte[] data) {
        checkLowBattery(data);
        processKeyPress(data);
    }

    /**
     * The check needs at least two bytes: the standard system error status word, then the
     * low-battery device code. A match reports CRITICAL with level 0 but leaves mBatteryLevel
     * unchanged.
     */
    private void checkLowBattery(byte[] data) {
        if (data.length >= 2
                && data[0] == StatusWord.STANDARD_SYSTEM_ERROR.getCode()
                && data[1] == DeviceCode.LOW_BATTERY.getCode()) {
            VerifoneE105StatusModule statusModule = (VerifoneE105StatusModule) mStatusModule;
            statusModule.notifyBatteryStatusUpdate(AccessoryBatteryState.CRITICAL, 0);
        }
    }

    /**
     * Set when a PIN callback reports that entry is complete. The next packet then decides whether
     * the completion is reported as CANCEL or OK.
     */
    boolean keyPending = false;

    private void processKeyPress(byte[] data) {
        // A completed PIN entry is reported with the next response: as CANCEL for the cancel sequence, else as OK
        // Cancel
        if (data.length == 2 && data[0] == 0x64 && data[1] == 0x5 && this.keyPending) {
            VerifoneE105StatusModule statusModule = (VerifoneE105StatusModule) mStatusModule;
            statusModule.notifyKeyPress(AccessoryKeyEvent.CANCEL);
            this.keyPending = false;
        }

        // Any other packet that arrives while entry is pending counts as confirmation.
        if (this.keyPending) {
            VerifoneE105StatusModule statusModule = (VerifoneE105StatusModule) mStatusModule;
            statusModule.notifyKeyPress(AccessoryKeyEvent.OK);
            this.keyPending = false;
        }

        // This runs after the pending checks, so one packet can close the previous entry and then
        // open a new pending state.
        if (PinCallback.isValidResponse(data)) {
            PinCallback pinCallback = new PinCallback(data);
            // keyPending follows the completion flag for every PIN event, not only for the two
            // handled below. Other events send no key event.
            this.keyPending = pinCallback.isPinEntryCompleted();
            switch (pinCallback.getEvent()) {
                case PIN_DIGIT_ENTERED:
                    VerifoneE105StatusModule statusModule = (VerifoneE105StatusModule) mStatusModule;
                    statusModule.notifyKeyPress(AccessoryKeyEvent.NUMERIC);
                    break;
                case PIN_DIGIT_DELETED:
                    statusModule = (VerifoneE105StatusModule) mStatusModule;
                    statusModule.notifyKeyPress(AccessoryKeyEvent.BACK);
                    break;
            }

        }
    }


    /**
     * Each required item, except one named "clear", needs a current item with the same name and a
     * hash equal to its SHA-256, and the first missing item returns true. A null or empty list
     * returns false. Example: required {a:h1, clear:x} against current {a:h1} gives false; against
     * current {a:h2} it gives true.
     */
    @Override
    public boolean configurationUpdateRequired(WhitelistAccessory wa) {
        if (wa.getRequiredConfiguration() != null) {

            for (WhitelistAccessoryRequirement requirement : wa.getRequiredConfiguration()) {

                if ("clear".equals(requirement.getName())) {
                    continue;
                }

                boolean requirementPresent = false;
                for (ConfigurationItem ci : this.mCurrentConfiguration) {
                    if (ci.getName().equals(requirement.getName())) {
                        if (ci.getHash().equals(requirement.getSha256())) {
                            requirementPresent = true;
                            break;
                        }
                    }
                }
                if (!requirementPresent) {
                    return true;
                }

            }
            return false;
        } else {
            return false;
        }
    }


    /**
     * Transport success is ignored here. The listener hears success or failure only after
     * connectionStateChanged(CONNECTED) has run the initializer, while a transport failure goes to
     * it directly.
     */
    @Override
    public void connect(SuccessFailureListener listener) {
        connectListener = listener;
        mCommunicationModule.connect(this, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object o) {
                // do nothing as connectionStateChanged will notify
            }

            @Override
            public void onFailure(MposError error) {
                connectListener.onFailure(error);
            }
        });
    }


    /**
     * For CONNECTED, the superclass is told only after the initializer finishes, on either
     * outcome. Observers therefore see the state change after the listener has been answered.
     */
    @Override
    public void connectionStateChanged(AccessoryConnectionState newState) {
        switch (newState) {
            case CONNECTED:

                ConnectionInitializer.initialize(this, new SuccessFailureListener() {
                    @Override
                    public void onSuccess(Object o) {
                        connectListener.onSuccess(o);
                        connectListener = null;
                        VerifoneE105PaymentAccessory.super.connectionStateChanged(newState);
                    }

                    @Override
                    public void onFailure(MposError error) {
                        connectListener.onFailure(error);
                        connectListener = null;
                        VerifoneE105PaymentAccessory.super.connectionStateChanged(newState);
                    }
                });

                break;

            case DISCONNECTED:
                // Dropping the delegate stops data from a new link being routed to a handler from
                // the lost session.
                this.delegateHandler = null;
                super.connectionStateChanged(newState);
                break;
            case CONFIGURING_COMMUNICATION_LINK:
                super.connectionStateChanged(newState);
                break;
            case CONNECTED_BUT_UNAVAILABLE:
                this.delegateHandler = null;
                super.connectionStateChanged(newState);
                break;
            default:
                super.connectionStateChanged(newState);

        }
    }

    @Override
    public void disconnect(SuccessFailureListener listener) {
        // The delegate is not cleared here; that happens when the DISCONNECTED state arrives.
        mCommunicationModule.disconnect(listener);
    }

    /**
     * Firmware and software updates are never required, and configuration is the only component
     * offered for update.
     */
    @Override
    public boolean firmwareUpdateRequired(WhitelistAccessory wa) {
        return false;
    }

    @Override
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType componentType) {
        // Returns null for every component type.
        return null;
    }

    @Override
    public EnumSet getComponentsToUpdate() {
        return EnumSet.of(AccessoryUpdateRequirementComponent.CONFIGURATION);
    }

    public ResponseHandler getDelegateHandler() {
        return delegateHandler;
    }

    @Override
    public void handleQueuedData() {
        // The packet is read once and given to both the built-in checks and the delegate.
        byte[] data = this.getCurrentQueuedData();
        dispatchResponse(data);

        if (delegateHandler != null) {
            delegateHandler.handleResponse(data);
        } else {
            Log.w("VerifoneE105PaymentAccessory", "no set delegate. most likely a disconnected accessory");
        }
    }

    public boolean isShowIdleScreenTimerAfterCardRemoval() {
        return mShowIdleScreenTimerAfterCardRemoval;
    }

    @Override
    public void modulesShouldAbort() {
        // Aborting only detaches the delegate, and later packets are logged and dropped.
        this.delegateHandler = null;
    }

    /**
     * Only writes a log line; no state changes.
     */
    public void notifyPINEntryCompleted(boolean cancelled) {
        Log.d("PIN", "notifyPINEntryComplete success=" + cancelled);
    }

    public void setAccessoryDetails(AccessoryDetails accessoryDetails) {
        this.mAccessoryDetails = accessoryDetails;
    }

    @Override
    public void setBatteryLevel(int i) {
        this.mBatteryLevel = i;
    }

    public void setBatteryState(AccessoryBatteryState accessoryBatteryState) {
        this.mAccessoryBatteryState = accessoryBatteryState;
    }

    public void setCardPresent(boolean cardPresent) {
        this.mCardPresent = cardPresent;
    }

    /**
     * Replaces any previous handler. Only the handler set here receives packets from
     * handleQueuedData.
     */
    public void setDelegateHandler(ResponseHandler delegateHandler) {
        this.delegateHandler = delegateHandler;
    }

    public void setEncryptionDetails(EncryptionDetails encryptionDetails) {
        this.mEncryptionDetails = encryptionDetails;
    }

    public void setShowIdleScreenTimerAfterCardRemoval(boolean showIdleScreenTimerAfterCardRemoval) {
        this.mShowIdleScreenTimerAfterCardRemoval = showIdleScreenTimerAfterCardRemoval;
    }

    @Override
    public boolean softwareUpdateRequired(WhitelistAccessory wa) {
        return false;
    }

}
