/*
 * Completes the transaction at the server and shows the resulting status on the accessory. start
 * opens a profiler measurement, then sets the state to AWAITING_COMPLETION and shows a prompt.
 * After the accessory confirms the prompt, the processor's finalizeTransaction is called. The
 * completed result is merged into the shared transaction. APPROVED or DECLINED leads to a status
 * display, the idle screen and then approve or decline; any other status, or a processor failure,
 * leads to fail. The approve, decline and fail overrides close the measurement before delegating.
 */
package io.mpos.transaction.workflow;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.internal.processor.callback.TransactionProcessorStatusCallback;
import io.mpos.quickchip.AbstractPaymentWorkflow;
import io.mpos.quickchip.PaymentWorkflowHelper;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;

/**
 * Finalizes the transaction at the server.
 * <p>
 * Output:
 * <ul>
 *     <li>{@link #approve()} on approved transaction completions.</li>
 *     <li>{@link #decline()} on declined transaction completions.</li>
 *     <li>{@link #fail(MposError)} on explicitly failing transactions.</li>
 * </ul>
 *
 * Error:
 * <ul>
 *     <li> {@link #fail(MposError)} when:
 *     <ul>
 *         <li> Communication error with the cloud when transaction completion is requested </li>
 *         <li> Invalid server response </li>
 *     </ul>
 *     </li>
 * </ul>
 */
public class FinalizeFragment extends PaymentWorkflow {

    // -- lifecycle

    public FinalizeFragment(DefaultTransaction transaction,
                            DefaultProvider provider, AbstractPaymentWorkflow context,
                            WorkflowCallback callback) {
        super(transaction, provider, context, callback);
    }

    @Override
    public void start() {

        // This measurement is closed by the approve, decline or fail overrides further down.
        getProfiler().beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_FINALIZE,
                "starting finalizing fragment for transaction");

        showCompletionPrompt();
    }

    private void showCompletionPrompt() {
        if (state != WorkflowState.ABORT) {

            transaction
                    .propagateStateChange(TransactionState.AWAITING_COMPLETION);

            AbstractPaymentAccessory accessory = transaction.getAccessory();

            boolean isChipCard = false;

            // Quick chip with the card still inserted switches the prompt to a remove-card text.
            if (isQuickChipEnabled() && transaction.getAccessory().isCardPresent()) isChipCard = true;

            PaymentWorkflowHelper.displayLocalizedText(accessory,
                    new GenericOperationSuccessFailureListener() {
                        public void prompted(Accessory accessory,
                                             LocalizationPrompt prompt) {
                            // Finalization starts only once the prompt is shown. A display failure
                            // fails the fragment without contacting the server.
                            processFinalization();
                        }

                        public void failed(Accessory accessory, MposError error) {
                            fail(error);
                        }

                        @Override
                        public void onOperationFailure(Object source, MposError error) {
                            failed((Accessory) source, error);
                        }

                        @Override
                        public void onOperationSuccess(Object source, Object result) {
                            prompted((Accessory) source, (LocalizationPrompt) result);
                        }
                    }, isChipCard
                            ? LocalizationPrompt.REMOVE_CARD_WITH_PROCESSING
                            : LocalizationPrompt.COMPLETING_TRANSACTION);
        }
    }

    private void processFinalization() {
        if (state != WorkflowState.ABORT) {

            provider.getTransactionProcessor().finalizeTransaction(transaction,
                    provider.getLocale(), new TransactionProcessorStatusCallback() {

                        @Override
                        public void onTransactionCompleted(Transaction completedTransaction) {
                            // The switch reads the status of the returned object, which was just
                            // merged into the shared transaction.
                            transaction.mergeWithTransaction(completedTransaction);
                            switch (completedTransaction.getStatus()) {
                                case APPROVED:
                                    completeApproved();
                                    break;
                                case DECLINED:
                                    completeDeclined();
                                    break;
                                default:
                                    // Any status other than APPROVED or DECLINED, for example
                                    // PENDING, fails the fragment as an invalid server response.
                                    fail(new DefaultMposError(
                                            ErrorType.SERVER_INVALID_RESPONSE));
                                    break;
                            }
                        }

                        @Override
                        public void onTransactionCompletionFailed(Transaction completedTransaction, MposError error) {
                            // The returned state is merged even on failure, so the shared
                            // transaction reflects what the server sent.
                            transaction.mergeWithTransaction(completedTransaction);
                            fail(error);
                        }

                    });
        }
    }


    // -- handling and reports

    private void completeApproved() {
        if (state != WorkflowState.ABORT) {

            // The status text is built from the merged status details code and the refund flag of
            // the transaction type.
            PaymentWorkflowHelper.displayTransactionStatusText(
                    transaction.getAccessory(),
                    new GenericOperationSuccessFailureListener() {

                        public void prompted(Accessory accessory,
                                             LocalizationPrompt text) {
                            showIdleScreen();
                            approve();
                        }

                        // A failed status display does not change the outcome; the idle screen and
                        // approval follow in both callbacks.
                        public void failed(Accessory accessory, MposError error) {
                            showIdleScreen();
                            approve();
                        }

                        @Override
                        public void onOperationFailure(Object source, MposError error) {
                            failed((Accessory) source, error);
                        }

                        @Override
                        public void onOperationSuccess(Object source, Object result) {
                            prompted((Accessory) source, (LocalizationPrompt) result);
                        }
                    }, LocalizationPrompt.COMPLETED_WITH_STATUS,
                    transaction.getStatusDetails().getCode(), transaction
                            .getType().isRefund());

        }
    }

    private void completeDeclined() {
        if (state != WorkflowState.ABORT) {

            PaymentWorkflowHelper.displayTransactionStatusText(
                    transaction.getAccessory(),
                    new GenericOperationSuccessFailureListener() {

                        public void prompted(Accessory accessory,
                                             LocalizationPrompt text) {
                            showIdleScreen();
                            decline();
                        }

                        public void failed(Accessory accessory, MposError error) {
                            // As with approval, a failed display still shows the idle screen and
                            // reports the decline.
                            showIdleScreen();
                            decline();
                        }

                        @Override
                        public void onOperationFailure(Object source, MposError error) {
                            failed((Accessory) source, error);
                        }

                        @Override
                        public void onOperationSuccess(Object source, Object result) {
                            prompted((Accessory) source, (LocalizationPrompt) result);
                        }
                    }, LocalizationPrompt.COMPLETED_WITH_STATUS,
                    transaction.getStatusDetails().getCode(), transaction
                            .getType().isRefund());
        }
    }

    @Override
    protected void fail(MposError e) {
        // Closes the finalize measurement with the error text before the base failure handling.
        getProfiler().endMeasurementWithError(
                Profiler.Category.TRANSACTION_PROCESSING_FINALIZE, e.toString());
        super.fail(e);
    }

    @Override
    public void approve() {
        // Closes the measurement as a success before the base approval; decline below does the
        // same.
        getProfiler()
                .endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_FINALIZE,
                        "transaction finalized and approved");
        super.approve();
    }

    @Override
    public void decline() {
        getProfiler()
                .endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_FINALIZE,
                        "transaction finalized and declined");
        super.decline();
    }

}
