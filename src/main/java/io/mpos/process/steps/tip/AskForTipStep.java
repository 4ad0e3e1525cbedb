/*
 * Asks the cardholder for a tip on the accessory and folds it into the transaction parameters
 * before the transaction runs. askForTip fails fast when a session identifier is set, when the
 * accessory has no tipping component, when that component is busy, or when an included tip amount
 * already exists. Otherwise it reports the asking-for-tip state and sends amount, currency and
 * suggested amount to the component. A tip raises the amount and records it as the included tip;
 * an abort on the device counts as success with the parameters unchanged. The askingForTip flag
 * lets abort reach the component while a request is outstanding.
 */
package io.mpos.process.steps.tip;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.input.AskForTipListener2;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.accessories.components.input.parameters.AskForTipParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.process.steps.ProcessStepContext;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.parameters.DefaultTransactionParameters;

import java.math.BigDecimal;

public class AskForTipStep implements ProcessStep {

    private TippingAccessoryComponent tippingComponent;
    private BigDecimal suggestedAmount;
    /**
     * Set before the component lookup and cleared in each of the three component callbacks.
     */
    private boolean askingForTip;
    private DefaultTransactionParameters transactionParameters;

    public AskForTipStep(BigDecimal suggestedAmount) {
        this.suggestedAmount = suggestedAmount;
    }

    @Override
    public void abort() {
        if (askingForTip && tippingComponent != null) {
            tippingComponent.abort();
        }
    }

    @Override
    public void askForTip(final ProcessStepContext context, final SuccessFailureListener listener) {
        // With a session identifier the transaction is already registered, so its amount can no
        // longer change.
        if (context.getSessionIdentifier() != null) {
            listener.onFailure(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Asking for tip is not possible when starting with the session identifier, the transaction was already registered."));
        } else {
            askingForTip = true;
            // Looked up again on every call, so the component always belongs to the context's
            // current accessory.
            tippingComponent = (TippingAccessoryComponent) context.getAccessory().getAccessoryComponent(AccessoryComponentType.TIPPING);

            if (tippingComponent == null) {
                listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_COMPONENT_NOT_FOUND, "The accessory does not support tipping!"));
            } else if (tippingComponent.isBusy()) {
                listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "The accessory is busy!"));
            } else {
                // Kept in a field so the success callback changes the same parameters object the
                // context holds, not a copy.
                transactionParameters = (DefaultTransactionParameters) context.getTransactionParameters();

                // if transactionParameters has an included tip amount specified, we report an invalid parameter error
                if (transactionParameters.getIncludedTipAmount() != null) {
                    listener.onFailure(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Adding tip on device cannot be requested if you have already specified includedTipAmount in TransactionParameters!"));
                } else {
                    // Reported before the device request starts, so the listener sees the asking
                    // state while the cardholder decides.
                    context.updateStepDetails(TransactionProcessDetailsStateDetails.PREPARING_TRANSACTION_ASKING_FOR_TIP);
                    AskForTipParameters parameters = new AskForTipParameters.Builder(transactionParameters.getAmount(), transactionParameters.getCurrency())
                            .suggestedAmount(suggestedAmount)
                            .build();

                    tippingComponent.askForTip(parameters, new AskForTipListener2() {
                        @Override
                        public void aborted() {
                            askingForTip = false;
                            listener.onSuccess(null);
                        }

                        @Override
                        public void failure(MposError error) {
                            askingForTip = false;
                            listener.onFailure(error);
                        }

                        @Override
                        public void success(BigDecimal tip) {
                            askingForTip = false;
                            BigDecimal newAmount = transactionParameters.getAmount().add(tip);
                            transactionParameters.setAmount(newAmount);
                            transactionParameters.setIncludedTipAmount(tip);
                            listener.onSuccess(null);
                        }
                    });
                }
            }
        }
    }
}
