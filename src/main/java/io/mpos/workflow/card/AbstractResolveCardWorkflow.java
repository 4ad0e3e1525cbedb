/*
 * Base for workflows that wait for and resolve a card, reporting the outcome as success, cancel,
 * upgrade or failure to the listener given to begin. Each terminal path first sets the
 * transaction's status and details code. It then starts a sub-workflow held in currentOperation,
 * whose callback makes the final report. That same field receives forwarded actions and is
 * cancelled on abort. An integrator abort runs a card-side abort and then a gateway abort before
 * answering the abort listener.
 */
package io.mpos.workflow.card;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.workflow.Abortable;
import io.mpos.internal.workflow.abort.AbortListener;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.transaction.workflow.AbortWorkflow;
import io.mpos.transaction.workflow.AwaitCompletionWorkflow;
import io.mpos.transaction.workflow.CardAbortWorkflow;
import io.mpos.transaction.workflow.CardOperation;
import io.mpos.transaction.workflow.ErrorWorkflow;
import io.mpos.quickchip.AbstractPaymentWorkflow;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelUpgradeFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.TransactionStateChangedBusEvent;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;

public abstract class AbstractResolveCardWorkflow extends AbstractPaymentWorkflow implements Abortable, WorkflowInteraction {

    /**
     * Starts as WAITING_FOR_CARD and is changed through setState; nothing in this class reads it.
     */
    FallbackReason state;
    AbortState abortState;
    /**
     * The sub-workflow currently running. Each abort, cancel and error path replaces it, so cancel
     * and continueWithAction reach only the latest one.
     */
    CardOperation currentOperation;
    List<PaymentDetailsScheme> validSchemes;
    /**
     * Set by begin. Before that, the null checks in onSuccess, onCancel and returnFailure drop
     * results, while notifyUpgrade needs it to be set.
     */
    GenericOperationSuccessCancelUpgradeFailureListener<DefaultTransaction, DefaultPaymentDetails> workflowListener;
    AbortListener abortListener;

    public AbstractResolveCardWorkflow(DefaultProvider provider, DefaultTransaction transaction) {
        super(provider, transaction);
        state = FallbackReason.WAITING_FOR_CARD;
        abortState = AbortState.NORMAL;
        mTransaction = transaction;
        validSchemes = PaymentDetailsSchemesContainer.getAllValidSchemes();
    }

    public void setState(FallbackReason state) {
        this.state = state;
    }

    /**
     * Posts a state-change event only when abortability flips. NORMAL to ABORT posts once with
     * canBeAborted false, and setting ABORT again posts nothing.
     */
    public void setAbortState(AbortState state) {
        boolean oldStateAbortable = canBeAborted();
        this.abortState = state;
        if (oldStateAbortable != canBeAborted()) {

            BusProvider.getInstance().post(
                    new TransactionStateChangedBusEvent(mTransaction,
                            mTransaction.getState(), canBeAborted()));
        }
    }

    protected abstract void start();

    protected void onSuccess(DefaultPaymentDetails paymentDetails) {
        if (workflowListener != null) {
            workflowListener.onOperationSuccess(mTransaction, paymentDetails);
        }
    }

    protected void onCancel(final AbstractCardProcessingModule.CancelReason cancelReason) {
        if (workflowListener != null) {
            workflowListener.onOperationCancel(mTransaction);
        }
    }

    @Override
    protected void returnAbortSuccess() {
        if (abortListener != null) {
            abortListener.success();
        }
    }

    @Override
    protected void returnAbortFailure(MposError error) {
        if (abortListener != null) {
            abortListener.failure(error);
        }
    }

    protected void notifyUpgrade(WorkflowUpgrade upgrade) {
        workflowListener.onOperationUpgrade(mTransaction, upgrade);
    }

    @Override
    protected void returnFailure(MposError error) {
        if (workflowListener != null) {
            workflowListener.onOperationFailure(mTransaction, error);
        }
    }

    @Override
    public boolean canBeAborted() {
        return abortState == AbortState.NORMAL;
    }

    /**
     * Once abortState is ABORT, a further call fails with TRANSACTION_NO_LONGER_ABORTABLE. The
     * listener is stored before that check, so each call replaces the previous one, and a later
     * success or failure goes to the most recent listener. ABORT is set before cancelling, then
     * the running operation and the accessory modules are stopped before the card and gateway
     * aborts begin.
     */
    @Override
    public void abort(AbortListener listener) {
        abortListener = listener;
        if (abortState == AbortState.ABORT) {
            returnAbortFailure(new DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE));
        } else {
            setAbortState(AbortState.ABORT);
            if (currentOperation != null) {
                currentOperation.cancel();
            }
            final PaymentAccessory accessory = mTransaction.getAccessory();
            accessory.modulesShouldAbort();
            internalAbortTransactionTriggeredByIntegrator();
        }
    }

    /**
     * Unlike abort, this skips the abortState check and modulesShouldAbort and takes no abort
     * listener; the result goes to the workflow listener as an accessory error.
     */
    @Override
    public void abortAsResultOfAccessoryDisconnect() {
        setAbortState(AbortState.ABORT);
        if (currentOperation != null) {
            currentOperation.cancel();
        }
        internalAbortTransactionAsResultOfAccessoryDisconnect();
    }

    public void begin(GenericOperationSuccessCancelUpgradeFailureListener<DefaultTransaction, DefaultPaymentDetails> workflowListener) {
        this.workflowListener = workflowListener;
        mTransaction.propagateStateChange(TransactionState.AWAITING_CARD);
        start();
    }

    /**
     * Forwards the action response first to the accessory's interaction and display modules, then
     * to the running sub-workflow if there is one.
     */
    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse result) {
        continueWithActionOnModules(action, result);
        if (currentOperation != null) {
            currentOperation.continueWithAction(action, result);
        }
    }

    private void continueWithActionOnModules(TransactionAction action, TransactionActionResponse result) {
        final PaymentAccessory accessory = mTransaction.getAccessory();
        accessory.getInteractionModule().continueWithAction(action, result);
        accessory.getDisplayModule().continueWithAction(action, result);
    }

    /**
     * An existing ERROR status keeps its details code; any other status becomes ERROR with
     * ERROR_TERMINAL_ERROR. Either callback of ErrorWorkflow reports failure with the
     * transaction's own error.
     */
    @Override
    protected void errorTransaction() {
        setAbortState(AbortState.ABORT);
        if (mTransaction.getStatus() != TransactionStatus.ERROR) {
            mTransaction.setStatus(TransactionStatus.ERROR);
            mTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
        }
        currentOperation = new ErrorWorkflow(mTransaction, mProvider, this, new WorkflowCallback() {
            @Override
            public void success() {
                returnFailure(mTransaction.getError());
            }

            @Override
            public void failure(MposError error) {
                returnFailure(mTransaction.getError());
            }
        });
        currentOperation.start();
    }

    /**
     * Setting ERROR first makes the no-argument version keep the given code instead of writing
     * ERROR_TERMINAL_ERROR.
     */
    @Override
    protected void errorTransaction(TransactionStatusDetailsCodes code) {
        mTransaction.setStatus(TransactionStatus.ERROR);
        mTransaction.getStatusDetails().setCode(code);
        errorTransaction();
    }

    /**
     * CARD_REMOVED maps to ABORTED_SHOPPER_REMOVED_CARD and USER_CANCELED to
     * ABORTED_SHOPPER_ABORTED; any other reason keeps the previous code. Success ends in onCancel.
     * Failure falls back to errorTransaction, which turns ABORTED into ERROR with
     * ERROR_TERMINAL_ERROR.
     */
    protected void cancelTransaction(final AbstractCardProcessingModule.CancelReason cancelReason) {
        mTransaction.setStatus(TransactionStatus.ABORTED);
        setAbortState(AbortState.ABORT);
        if (cancelReason == AbstractCardProcessingModule.CancelReason.CARD_REMOVED) {
            mTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD);
        } else if (cancelReason == AbstractCardProcessingModule.CancelReason.USER_CANCELED) {
            mTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
        }
        currentOperation = new AbortWorkflow(mTransaction, mProvider, new WorkflowCallback() {
            @Override
            public void success() {
                onCancel(cancelReason);
            }

            @Override
            public void failure(MposError error) {
                errorTransaction();
            }
        });
        currentOperation.start();
    }

    /**
     * DECLINED is one of the two statuses abortTransaction leaves alone, so the given code is
     * kept.
     */
    @Override
    protected void abortTransaction(TransactionStatusDetailsCodes code) {
        mTransaction.setStatus(TransactionStatus.DECLINED);
        mTransaction.getStatusDetails().setCode(code);
        abortTransaction();
    }

    /**
     * Any status other than ERROR or DECLINED becomes ERROR with ABORTED_SHOPPER_ABORTED. Success
     * reports the transaction's own error.
     */
    @Override
    protected void abortTransaction() {
        if (mTransaction.getStatus() != TransactionStatus.ERROR
                && mTransaction.getStatus() != TransactionStatus.DECLINED) {
            mTransaction.setStatus(TransactionStatus.ERROR);
            mTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
        }
        setAbortState(AbortState.ABORT);
        currentOperation = new AbortWorkflow(mTransaction, mProvider, new WorkflowCallback() {
            @Override
            public void success() {
                returnFailure(mTransaction.getError());
            }

            @Override
            public void failure(MposError error) {
                // errorTransaction keeps only an ERROR status, so a failed AbortWorkflow turns
                // even DECLINED into ERROR with ERROR_TERMINAL_ERROR.
                errorTransaction();
            }
        });
        currentOperation.start();
    }

    /**
     * Sets ERROR with ERROR_TERMINAL_ERROR whatever the current status, and does not change
     * abortState. Both outcomes of the wait report the same accessory-disconnected error.
     */
    @Override
    public void internalAbortTransactionAsResultOfAccessoryDisconnect() {
        Log.d("AbstractResolveCardWorkflow", "aborting because of disconnect");
        mTransaction.setStatus(TransactionStatus.ERROR);
        mTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
        currentOperation = new AwaitCompletionWorkflow(mTransaction, mProvider, new WorkflowCallback() {
            @Override
            public void success() {
                returnFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected"));
            }

            @Override
            public void failure(MposError error) {
                returnFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected"));
            }
        });
        currentOperation.start();
    }

    @Override
    public void internalAbortTransactionTriggeredByIntegrator() {
        internalAbortTransactionTriggeredByIntegrator_onDevice();
    }

    /**
     * Both outcomes go on to the gateway step, so a failed card-side abort does not stop the
     * gateway abort.
     */
    @Override
    protected void internalAbortTransactionTriggeredByIntegrator_onDevice() {
        Log.d("AbstractResolveCardWorkflow", "aborting on device");
        currentOperation = new CardAbortWorkflow(mTransaction, mProvider,
                new WorkflowCallback() {
                    @Override
                    public void success() {
                        internalAbortTransactionTriggeredByIntegrator_atGateway();
                    }

                    @Override
                    public void failure(MposError error) {
                        internalAbortTransactionTriggeredByIntegrator_atGateway();
                    }
                });
        currentOperation.start();
    }

    /**
     * On success the workflow listener gets TRANSACTION_ABORTED before the abort listener gets
     * success. On failure the abort listener hears first, then errorTransaction turns ABORTED into
     * ERROR with ERROR_TERMINAL_ERROR and reports failure after ErrorWorkflow runs.
     */
    @Override
    public void internalAbortTransactionTriggeredByIntegrator_atGateway() {
        Log.d("AbstractResolveCardWorkflow", "aborting at gateway");

        mTransaction.setStatus(TransactionStatus.ABORTED);
        mTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);

        currentOperation = new AbortWorkflow(mTransaction, mProvider, new WorkflowCallback() {
            @Override
            public void success() {
                returnFailure(new DefaultMposError(ErrorType.TRANSACTION_ABORTED));
                returnAbortSuccess();
            }

            @Override
            public void failure(MposError error) {
                returnAbortFailure(error);
                errorTransaction();
            }
        });
        currentOperation.start();
    }

}
