/*
 * Base class for transaction workflows. It holds the transaction and its listener. Abort and
 * interaction calls are forwarded to whichever sub-workflow was last registered through
 * updateAbortInteractionWorkflows. Each terminal helper marks the transaction ENDED before
 * notifying the listener, so the listener already sees the final state. Subclasses must call
 * setTransaction before any terminal helper, because those helpers dereference mTransaction.
 */
package io.mpos.transactionworkflow;

import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.workflow.AbstractWorkflow;
import io.mpos.workflow.Abortable;
import io.mpos.internal.workflow.abort.AbortListener;

public abstract class TransactionWorkflow extends AbstractWorkflow implements TransactionStarter {

    protected DefaultTransaction mTransaction;
    protected WorkflowInteraction mWorkflowInteraction;
    /**
     * Null until updateAbortInteractionWorkflows is called; in that state abort calls do nothing
     * and canBeAborted is false.
     */
    protected Abortable mWorkflowAbort;
    protected TransactionListener mTransactionListener;

    public TransactionWorkflow(DefaultProvider provider) {
        super(provider);
    }

    @Override
    public void abort(AbortListener listener) {
        // With no abortable registered, the abort listener is never invoked.
        if (mWorkflowAbort != null) {
            mWorkflowAbort.abort(listener);
        }
    }

    @Override
    public void abortAsResultOfAccessoryDisconnect() {
        if (mWorkflowAbort != null) {
            mWorkflowAbort.abortAsResultOfAccessoryDisconnect();
        }
    }

    @Override
    public boolean canBeAborted() {
        return mWorkflowAbort != null && mWorkflowAbort.canBeAborted();
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
        // If no interaction target is registered, the action response is dropped.
        if (mWorkflowInteraction != null) {
            mWorkflowInteraction.continueWithAction(action, response);
        }
    }

    @Override
    public void requestAction(TransactionAction action, TransactionActionSupport support) {
        // Every action request becomes an action-required event on the transaction listener.
        returnTransactionActionRequired(action, support);
    }

    protected DefaultTransaction getTransaction() {
        return mTransaction;
    }

    public WorkflowInteraction getWorkflowInteraction() {
        return mWorkflowInteraction;
    }

    protected void returnTransactionAbort() {
        // The state change happens even when no listener is set, so the transaction still ends.
        mTransaction.propagateStateChange(TransactionState.ENDED);
        if (mTransactionListener != null) {
            mTransactionListener.onTransactionAborted(mTransaction);
        }
    }

    protected void returnTransactionActionRequired(TransactionAction action,
            TransactionActionSupport support) {
        // Unlike the terminal helpers, this leaves the transaction state unchanged, so the
        // transaction stays open.
        if (mTransactionListener != null) {
            mTransactionListener.onTransactionActionRequired(mTransaction, action, support);
        }
    }

    protected void returnTransactionApproval() {
        mTransaction.propagateStateChange(TransactionState.ENDED);
        if (mTransactionListener != null) {
            mTransactionListener.onTransactionApproved(mTransaction);
        }
    }

    protected void returnTransactionDecline() {
        mTransaction.propagateStateChange(TransactionState.ENDED);
        if (mTransactionListener != null) {
            mTransactionListener.onTransactionDeclined(mTransaction);
        }
    }

    protected void returnTransactionFailure(MposError mposError) {
        mTransaction.propagateStateChange(TransactionState.ENDED);
        if (mTransactionListener != null) {
            mTransactionListener.onTransactionFailure(mTransaction, mposError);
        }
    }

    protected void setTransaction(DefaultTransaction transaction) {
        mTransaction = transaction;
    }

    protected void setTransactionListener(TransactionListener transactionListener) {
        mTransactionListener = transactionListener;
    }

    /**
     * Both targets are replaced together; passing null turns off the corresponding forwarding.
     */
    protected void updateAbortInteractionWorkflows(Abortable workflowAbort,
            WorkflowInteraction workflowInteraction) {
        mWorkflowAbort = workflowAbort;
        mWorkflowInteraction = workflowInteraction;
    }

}
