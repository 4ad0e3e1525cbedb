/*
 * Waits for the card to be removed from a payment accessory and reports the outcome to an
 * operation listener. With no accessory or no card present, success is reported at once. Otherwise
 * detection runs on the card processing module and its result is passed on. The waiting flag stops
 * a second detection from starting while one is running. A repeat call only replaces the stored
 * listener, so the running detection reports to the most recent caller.
 */
package io.mpos.cardremoval;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelFailureListener;

public class CardRemovalDetector {

    private PaymentAccessory accessory;
    private GenericOperationSuccessCancelFailureListener<Accessory, Void> listener;
    private boolean waiting;

    public CardRemovalDetector(PaymentAccessory accessory) {
        this.accessory = accessory;
    }

    /**
     * While a detection is running, this call does not notify the new listener right away; it
     * hears only the running detection's result.
     */
    public void waitForCardRemoval(final GenericOperationSuccessCancelFailureListener<Accessory, Void> operationListener, final boolean ignoreCancel) {
        listener = operationListener;
        if (!waiting) { // Only start card removal detection if not already active
            if (accessory != null && accessory.isCardPresent()) {
                waiting = true;
                accessory.getCardProcessingModule().detectCardRemoval(new CardProcessingRemoveCardListener() {
                    @Override
                    public void success(PaymentAccessory accessory) {
                        // waiting is cleared before notifying, so the listener may call
                        // waitForCardRemoval again and start a fresh detection.
                        waiting = false;
                        if (listener != null) {
                            listener.onOperationSuccess(accessory, null);
                        }
                    }

                    @Override
                    public void cancel(PaymentAccessory accessory, AbstractCardProcessingModule.CancelReason reason) {
                        waiting = false;
                        // ignoreCancel is taken from the call that started the detection, not from
                        // later calls that only swapped the listener.
                        if (!ignoreCancel) {
                            listener.onOperationCancel(accessory);
                        }
                    }

                    @Override
                    public void failure(PaymentAccessory accessory, MposError mposError) {
                        waiting = false;
                        listener.onOperationFailure(accessory, mposError);
                    }
                });
            } else {
                // With a null accessory, this reports onOperationSuccess(null, null).
                listener.onOperationSuccess(accessory, null);
            }
        }
    }
}
