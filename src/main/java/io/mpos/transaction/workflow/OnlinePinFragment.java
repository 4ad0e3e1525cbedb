/*
 * Requests an online PIN from the accessory's card processing module and stores the result in the
 * magstripe payment details. start sets the state to AWAITING_PIN and calls requestPIN. The
 * listener maps its four outcomes (success, failure, cancel and bypass) onto the inherited
 * succeed, fail and cancel and onto the callback's bypass. A null context is passed to the base
 * class, and no code here uses the context.
 */
package io.mpos.transaction.workflow;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.TransactionState;

/**
 * Requests the PIN through the accessory.
 * <p>
 * Output:
 * <ul>
 *     <li>{@link #succeed()} on providing a PIN.</li>
 *     <li>{@link #fail(MposError)} when the PIN request fails.</li>
 *     <li>{@link #cancel()} when PIN request is cancelled.</li>
 *     <li>{@link #bypassPin()} when the PIN request is bypassed.</li>
 * </ul>
 */
public class OnlinePinFragment extends PaymentWorkflow {

    // -- lifecycle

    private boolean pinRequired;

    /**
     * pinRequired is forwarded unchanged to requestPIN; the factory fills it from its
     * statusBypassAllowed argument.
     */
    public OnlinePinFragment(DefaultTransaction transaction, DefaultProvider provider, boolean pinRequired, WorkflowCallback callback) {
        super(transaction, provider, null, callback);
        this.pinRequired = pinRequired;
    }

    @Override
    public void start() {
        requestPin();
    }


    // -- prompt callbacks

    void requestPin() {
        // This step sets the state and asks the accessory without consulting the ABORT state,
        // unlike bypassPin.
        Log.t("OnlinePinFragment", "requesting pin...");

        transaction.propagateStateChange(TransactionState.AWAITING_PIN);

        transaction.getAccessory().getCardProcessingModule()
                .requestPIN(transaction, pinRequired,
                        new CardProcessingRequestPINListener() {

                            @Override
                            public void success(PaymentAccessory accessory,
                                                DefaultTransaction transaction, byte[] pinBlock, String ksn) {
                                Log.t("OnlinePinFragment", "having a pin, ksn=" + ksn);

                                // The PIN block is hex-encoded and stored with its KSN in the
                                // magstripe information of the transaction passed to the callback.
                                // succeed is called only after both values are set.
                                PaymentDetailsMagstripeWrapper magstripeWrap = new PaymentDetailsMagstripeWrapper(
                                        transaction.getPaymentDetails());
                                MagstripeInformation magstripeInfo = magstripeWrap
                                        .getMagstripeInformation();
                                magstripeInfo.setPinData(ByteHelper
                                        .toHexShortString(pinBlock));
                                magstripeInfo.setPinKSN(ksn);

                                succeed();
                            }

                            @Override
                            public void failure(PaymentAccessory accessory,
                                                DefaultTransaction transaction, MposError error) {
                                fail(error);
                            }

                            @Override
                            public void cancel(PaymentAccessory accessory,
                                               DefaultTransaction transaction) {
                                // The qualifier is needed here: inside the anonymous listener, a
                                // plain cancel() would resolve to the listener's own two-argument
                                // cancel and not compile.
                                OnlinePinFragment.this.cancel();
                            }

                            @Override
                            public void bypass(PaymentAccessory accessory,
                                               DefaultTransaction transaction) {
                                bypassPin();
                            }
                        });
    }

    private void bypassPin() {
        // A bypass is reported only while not aborted and when a callback is present; otherwise it
        // is dropped.
        if (state != WorkflowState.ABORT && listener != null) {
            listener.bypass();
        }
    }
}
