/*
 * Contract for a component that starts a transaction and reports to a listener, and that can also
 * be aborted and take workflow interaction.
 */
package io.mpos.transactionworkflow;

import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.workflow.Abortable;

public interface TransactionStarter extends Abortable, WorkflowInteraction {

    public void start(DefaultTransaction transaction, TransactionListener listener);

}
