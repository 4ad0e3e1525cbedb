/*
 * Runs a magstripe refund: it shows a processing-refund prompt, checks that the scheme is
 * supported, vets the service code, executes online and displays the final status. Unlike the
 * charge flow, it has no cardholder verification, PIN, signature or identification steps. It also
 * uses the scheme already on the payment details instead of resolving one from the account number.
 * The transaction moves to AWAITING_EXECUTION before the prompt and to AWAITING_COMPLETION after
 * approval, and each step continues only from the previous step's callback.
 */
package io.mpos.quickchip;

import io.mpos.accessories.Accessory;
import io.mpos.transactions.abort.ProcessingOptionsContainer;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.workflow.card.FallbackReason;
import io.mpos.transaction.workflow.ExecuteFragment;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * Workflow for magstripe refunds.
 */
public class PaymentMagstripeRefundWorkflow extends AbstractPaymentWorkflow {

    private static final String MESSAGE_TAG = "PaymentMagstripeRefundWorkflow";

    public PaymentMagstripeRefundWorkflow(DefaultProvider provider, DefaultTransaction transaction) {
        super(provider, transaction);
    }

    /**
     * Verification is set to NONE here, and no later step in this class changes it, so a refund
     * runs without any cardholder verification.
     */
    @Override
    protected void internalStart() {
        // prevent the display of the idle screen
        mTransaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();

        ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);

        startRefundPrompt();
    }

    private void startRefundPrompt() {
        final AbstractPaymentAccessory accessory = mTransaction.getAccessory();
        // The AWAITING_EXECUTION state is published before the prompt is displayed, so listeners
        // see it even if the display then fails with a terminal error.
        mTransaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);

        PaymentWorkflowHelper.displayLocalizedText(accessory, new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
            @Override
            public void onOperationFailure(Accessory accessory, MposError mposError) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            }

            @Override
            public void onOperationSuccess(Accessory accessory, LocalizationPrompt localizationPrompt) {
                checkProcessingOptions();
            }
        }, LocalizationPrompt.PROCESSING_REFUND);
    }

    /**
     * The scheme support check runs once against the scheme and source already stored, with no
     * second lookup. An unsupported combination falls back with CARD_NOT_SUPPORTED.
     */
    private void checkProcessingOptions() {
        ProcessingOptionsContainer processingOptions = ((DefaultProvider) mTransaction.getProvider()).getResourceHandler().getProcessingOptionsContainer();
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) mTransaction.getPaymentDetails();

        if (processingOptions.isSchemeSupported(paymentDetails.getScheme(), paymentDetails.getSource())) {
            // scheme accepted
            checkServiceCode();
            return;
        }

        Log.i(MESSAGE_TAG, "card is not supported, reverting back");
        returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
    }

    /**
     * Applies the same ordered service code checks as the charge flow, with two differences. The
     * goods-and-services check always applies, because there is no scheme setting to skip it. For
     * a no-chip card marked as a fallback, only the source is reset to MAGNETIC_STRIPE, and the
     * fallback flag and reason are left as they are.
     */
    private void checkServiceCode() {
        MagstripeInformation magstripeInformation = new PaymentDetailsMagstripeWrapper(mTransaction.getPaymentDetails()).getMagstripeInformation();
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) mTransaction.getPaymentDetails();

        Log.t(MESSAGE_TAG, "checking service code availability");

        if (magstripeInformation.getServiceCode() == null) {
            Log.i(MESSAGE_TAG, "no service code found on card, other card required");
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
        } else {
            Log.t(MESSAGE_TAG, "checking for icc on card");

            if (magstripeInformation.getServiceCode().serviceCodeIndicatesChipPresent()
                    && !paymentDetails.isFallback() && mProcessingOptionsContainer.isSourceAllowed(PaymentDetailsSource.ICC)) {
                Log.i(MESSAGE_TAG, "card has a chip, insert required");

                // chip present when we need to ensure magstripe, reverting to insert mode
                // on fallback, we require magstripe and thus need to skip that check
                returnFallback(FallbackReason.INSERT_REQUIRED);
            } else {
                Log.t(MESSAGE_TAG, "checking for good/services");
                if (!magstripeInformation.getServiceCode().serviceCodeIndicatesGoodsAndServicesAllowed()) {
                    // goods / services not allowed
                    Log.i(MESSAGE_TAG, "goods/services are not allowed");

                    returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
                } else {
                    if (!magstripeInformation.getServiceCode().serviceCodeIndicatesChipPresent() && paymentDetails.isFallback()) {
                        Log.i(MESSAGE_TAG, "card does not have a chip but we thought this was a magstripe fallback; setting to pure magstripe instead");
                        ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setSource(PaymentDetailsSource.MAGNETIC_STRIPE);
                    }

                    runCardPayment();
                }
            }
        }
    }

    /**
     * Marks IN_PAYMENT and builds the execute fragment directly rather than through the fragment
     * factory. A refund has no signature step, so a pending result is treated as an invalid server
     * response. A decline voids with DECLINED_CARD_OR_TERMINAL_DECLINED, and server or
     * connectivity errors are mapped to status codes by getStatusDetailsCodeForServerError.
     */
    private void runCardPayment() {
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);

        mWorkflowFragment = new ExecuteFragment(mTransaction, mProvider, this, new WorkflowCallback() {
            @Override
            public void approved() {
                completeRefund();
            }

            @Override
            public void pending() {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE);
            }

            @Override
            public void replaced(DefaultTransaction replacingTransaction, DefaultTransaction replacedTransaction) {

            }

            @Override
            public void decline() {
                voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
            }

            @Override
            public void failure(MposError mposError) {
                errorTransaction(getStatusDetailsCodeForServerError(mposError, mTransaction));
            }

            @Override
            public void unableToGoOnline(MposError mposError) {
                errorTransaction(getStatusDetailsCodeForServerError(mposError, mTransaction));
            }
        });
        mWorkflowFragment.start();
    }

    /**
     * Reached only after online approval. It marks POST_PAYMENT, publishes AWAITING_COMPLETION and
     * shows the status text. Both display outcomes return success, so a failed display never turns
     * an approved refund into an error, and there is no delay before reporting.
     */
    private void completeRefund() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        mTransaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);

        PaymentWorkflowHelper.displayTransactionStatusText(mTransaction.getAccessory(), new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
            @Override
            public void onOperationFailure(Accessory accessory, MposError mposError) {
                returnSuccess();
            }

            @Override
            public void onOperationSuccess(Accessory accessory, LocalizationPrompt localizationPrompt) {
                returnSuccess();
            }
        }, LocalizationPrompt.COMPLETED_WITH_STATUS, mTransaction.getStatusDetails().getCode(), mTransaction.getType().isRefund());
    }
}
