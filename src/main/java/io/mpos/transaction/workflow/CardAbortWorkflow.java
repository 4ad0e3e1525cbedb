/*
 * Asks the accessory's card processing module to abort the transaction on the device and maps that
 * module's result directly to the workflow's success or failure. It has no prompts, no server call
 * and no profiler measurement. The request is skipped if the workflow was already aborted.
 */
package io.mpos.transaction.workflow;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

public class CardAbortWorkflow extends PaymentWorkflow {

	public CardAbortWorkflow(DefaultTransaction transaction, DefaultProvider provider, WorkflowCallback listener) {
		super(transaction, provider, null, listener);
	}
	
	private void abortCardProcessing() {
		if (state != WorkflowState.ABORT) {
			// The callbacks receive the accessory and transaction but use neither; only the
			// outcome is forwarded.
			this.transaction.getAccessory().getCardProcessingModule().abortTransaction(transaction, new CardProcessingAbortTransactionListener() {

				@Override
				public void failure(PaymentAccessory cardAccessory,
						Transaction transaction, MposError error) {
					fail(error);
				}

				@Override
				public void success(PaymentAccessory cardAccessory,
						Transaction transaction) {
					succeed();
				}
				
			});
		}
	}

	@Override
	public void start() {
		abortCardProcessing();
	}

}
