/*
 * Each attach method stores its listener in a dedicated field and answers it at once. When an
 * accessory is set, it reports success, adding the current battery state and level for battery and
 * UNKNOWN for cards. Otherwise it reports failure with ACCESSORY_NOT_FOUND. Accessory, battery,
 * card and key changes are posted as events on the shared BusProvider bus rather than sent to the
 * stored listeners. Only PIN changes go directly to the stored PIN listener, and attaching again
 * replaces the earlier listener of that kind.
 */
package io.mpos.accessories.verifone.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryBatteryStateChangedBusEvent;
import io.mpos.shared.events.accessorycomponent.AccessoryCardStateChangedBusEvent;
import io.mpos.shared.events.accessorycomponent.AccessoryKeyPressedBusEvent;
import io.mpos.shared.events.providercomponent.AccessoryStateChangedBusEvent;

public class VerifoneE105StatusModule extends AbstractStatusModule {

    /**
     * Each of these holds the listener from the most recent matching attach call.
     */
    private AccessoryStatusUpdateListener accessoryStatusListener;
    private AccessoryCardStatusUpdateListener cardStatusListener;
    private AccessoryBatteryStatusUpdateListener batteryStatusListener;
    private AccessoryKeyUpdateListener keyStatusListener;
    private AccessoryPinUpdateListener pinStatusListener;


    public VerifoneE105StatusModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void attachToAccessoryStatusUpdates(AccessoryStatusUpdateListener listener) {
        this.accessoryStatusListener = listener;
        // With no accessory, the failure call still passes the null accessory as its first
        // argument.
        if (mAccessory != null) {
            accessoryStatusListener.success(mAccessory);
        } else {
            accessoryStatusListener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND));
        }
    }

    @Override
    public void attachToBatteryStatusUpdates(AccessoryBatteryStatusUpdateListener listener) {
        this.batteryStatusListener = listener;

        if (mAccessory != null) {
            // State and level are read once at attach time; later changes travel through
            // notifyBatteryStatusUpdate as bus events.
            batteryStatusListener.success(mAccessory, mAccessory.getBatteryState(), mAccessory.getBatteryLevel());
        } else {
            batteryStatusListener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND));
        }
    }

    @Override
    public void attachToCardStatusUpdates(AccessoryCardStatusUpdateListener listener) {
        this.cardStatusListener = listener;

        if (mAccessory != null) {
            // UNKNOWN is sent because no card state is queried when the listener attaches.
            cardStatusListener.success(mAccessory, AccessoryCardEvent.UNKNOWN);
        } else {
            cardStatusListener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND));
        }
    }

    @Override
    public void attachToKeyPressedUpdates(AccessoryKeyUpdateListener listener) {
        this.keyStatusListener = listener;

        if (mAccessory != null) {
            keyStatusListener.success(mAccessory);
        } else {
            keyStatusListener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND));
        }
    }

    @Override
    public void attachToPinUpdates(AccessoryPinUpdateListener listener) {
        this.pinStatusListener = listener;

        if (mAccessory != null) {
            pinStatusListener.success(mAccessory);
        } else {
            pinStatusListener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND));
        }
    }

    public void notifyAccessoryStatusUpdate(AccessoryState event) {
        // Posted to the shared bus, so every subscriber to this event type receives it; the stored
        // accessoryStatusListener is not called here.
        BusProvider.getInstance().post(new AccessoryStateChangedBusEvent(mAccessory, event));

    }

    public void notifyBatteryStatusUpdate(AccessoryBatteryState batteryState, int batteryLevel) {
        // Battery state and level are carried together in one event, with the level passed
        // unchanged.
        BusProvider.getInstance().post(new AccessoryBatteryStateChangedBusEvent(mAccessory, batteryState, batteryLevel));


    }

    public void notifyCardStatusUpdate(AccessoryCardEvent event) {
        BusProvider.getInstance().post(new AccessoryCardStateChangedBusEvent(mAccessory, event));

    }

    public void notifyKeyPress(AccessoryKeyEvent event) {
        BusProvider.getInstance().post(new AccessoryKeyPressedBusEvent(mAccessory, event));
    }

    public void notifyPINStatusUpdate(PinInformation pinInformation) {

        // If no PIN listener has been attached yet, the update is dropped.
        if (pinStatusListener != null) {
            // Each PinInformation state maps to the matching AccessoryPinEvent with the digit
            // count passed unchanged, so COMPLETED with 4 digits becomes ENTRY_COMPLETED, 4. Any
            // state not listed produces no update, and pinInformation must be non-null.
            switch (pinInformation.getStates()) {
                case UPDATED:
                    pinStatusListener.update(mAccessory, AccessoryPinEvent.DIGITS_CHANGED, pinInformation.getDigits());
                    break;
                case COMPLETED:
                    pinStatusListener.update(mAccessory, AccessoryPinEvent.ENTRY_COMPLETED, pinInformation.getDigits());
                    break;

                case INCORRECT:
                    pinStatusListener.update(mAccessory, AccessoryPinEvent.INCORRECT, pinInformation.getDigits());
                    break;

                case LAST_TRY:
                    pinStatusListener.update(mAccessory, AccessoryPinEvent.LAST_TRY, pinInformation.getDigits());
                    break;
            }
        }

    }

    public void notifyPINStatusUpdate(AccessoryPinEvent event, int digits) {
        // Requires attachToPinUpdates to have run first; with no listener stored, this throws
        // NullPointerException, unlike the other overload.
        pinStatusListener.update(mAccessory, event, digits);

    }


}
