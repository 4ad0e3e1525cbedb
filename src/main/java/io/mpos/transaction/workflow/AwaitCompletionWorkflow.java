/*
 * Moves the transaction to awaiting completion and asks the provider's transaction processor to
 * complete it, with no device prompts. The returned transaction is merged into the workflow's
 * transaction in both outcomes. The merged status then decides between success and failure.
 */
package io.mpos.transaction.workflow;

import io.mpos.core.processor.listener.TransactionProcessorListener;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;

public class AwaitCompletionWorkflow extends PaymentWorkflow {

	public AwaitCompletionWorkflow(DefaultTransaction transaction,
			DefaultProvider provider, WorkflowCallback listener) {
		super(transaction, provider, null, listener);
	}
	
	private void awaitCompletion() {
		if (state != WorkflowState.ABORT) {
			transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
			
			provider.getTransactionProcessor()
			.completeTransaction(transaction, provider.getLocale(),
					new TransactionProcessorListener() {

						@Override
						public void failure(Transaction transaction,
								MposError error) {
							AwaitCompletionWorkflow.this.transaction.mergeWithTransaction(transaction);
							fail(error);
						}

						@Override
						public void success(Transaction transaction) {
							AwaitCompletionWorkflow.this.transaction.mergeWithTransaction(transaction);
							// A declined or error status is the expected result here and leads to
							// succeed. Any other status, such as approved, fails with a
							// transaction error.
							boolean notAuthorized =
									AwaitCompletionWorkflow.this.transaction.getStatus() != TransactionStatus.DECLINED &&
									AwaitCompletionWorkflow.this.transaction.getStatus() != TransactionStatus.ERROR;
							if (notAuthorized) {
								fail(new DefaultMposError(ErrorType.TRANSACTION_ERROR));
							} else {
								succeed();
							}
						}
					});
		}
	}

	/**
	 * Starts no profiler measurement, unlike the abort and error workflows.
	 */
	@Override
	public void start() {
		awaitCompletion();
	}

}
