/*
 * Tells the accessory's card processing module to continue the transaction, passing the online
 * authorization flag given at construction. The module's result is reported as the workflow's
 * success or failure. The on-device measurement begins in start and is closed in the module
 * callback, with the error text on failure or the returned status on success.
 */
package io.mpos.transaction.workflow;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.quickchip.AbstractPaymentWorkflow;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.helper.Profiler.Category;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

public class OnlineAuthorizationWorkflow extends PaymentWorkflow {

	/**
	 * Set once in the constructor and forwarded unchanged to the card processing module.
	 */
	private boolean onlineAuthorization;
	
	public OnlineAuthorizationWorkflow(DefaultTransaction transaction,
			boolean onlineAuthorization, DefaultProvider provider,
			AbstractPaymentWorkflow context, WorkflowCallback listener) {
		super(transaction, provider, context, listener);
		this.onlineAuthorization = onlineAuthorization;
	}
	
	private void continueOnlineAuthorization() {
		if (state != WorkflowState.ABORT) {
			this.transaction.getAccessory().getCardProcessingModule().continueTransactionWithOnlineAuthorization(transaction, this.onlineAuthorization, new CardProcessingContinueTransactionListener(){

				@Override
				public void failure(PaymentAccessory cardAccessory,
						Transaction transaction, MposError error) {
					// The measurement is closed here rather than in an overridden fail, so it also
					// closes when the workflow was aborted meanwhile.
					getProfiler().endMeasurementWithError(
							Category.TRANSACTION_PROCESSING_ON_DEVICE,
							error.toString());
					fail(error);
				}

				@Override
				public void success(PaymentAccessory cardAccessory,
						Transaction transaction) {
					// The logged status comes from the transaction given to the callback, not from
					// the workflow's own transaction.
					getProfiler().endMeasurement(
							Category.TRANSACTION_PROCESSING_ON_DEVICE,
							"returning online auth with status '" + transaction.getStatus() + "'");
					succeed();
				}
				
			});
		}
	}	

	@Override
	public void start() {
		getProfiler().beginMeasurement(
				Category.TRANSACTION_PROCESSING_ON_DEVICE, "starting tx on device");
		continueOnlineAuthorization();
	}

}
