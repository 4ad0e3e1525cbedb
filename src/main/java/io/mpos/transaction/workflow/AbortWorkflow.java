/*
 * Runs a three-step asynchronous abort of a transaction. It shows an aborting prompt on the
 * accessory, asks the provider's transaction processor to complete the transaction, then shows the
 * resulting status screen and returns the accessory to idle. Each step starts from the success
 * callback of the step before it. Each step also rechecks the inherited workflow state, so an
 * abort of the workflow stops the chain at its next step. Profiler measurement for the abort
 * category begins in start and is closed in the overridden fail or succeed.
 */
package io.mpos.transaction.workflow;

import io.mpos.accessories.Accessory;
import io.mpos.core.processor.listener.TransactionProcessorListener;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.quickchip.PaymentWorkflowHelper;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler.Category;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;

public class AbortWorkflow extends PaymentWorkflow {
	
	/**
	 * The base context is left null because nothing in this workflow reads it.
	 */
	public AbortWorkflow(DefaultTransaction transaction,
			DefaultProvider provider, WorkflowCallback listener) {
		super(transaction, provider, null, listener);
	}

	/**
	 * Sets the transaction to awaiting completion before the device prompt. A prompt success moves
	 * on to processAbortResult, and a display failure ends the workflow through fail. A refund
	 * shows the refund aborting prompt; any other type shows the transaction aborting prompt.
	 */
	private void promptAbort() {
		if (state != WorkflowState.ABORT) {
			transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
			
			// trigger abort transaction prompt
			PaymentWorkflowHelper
					.displayLocalizedText(
							transaction.getAccessory(),
							new GenericOperationSuccessFailureListener() {

								public void handleSuccess(Accessory accessory,
										LocalizationPrompt prompt) {
									processAbortResult();
								}

								public void handleFailure(Accessory accessory,
										MposError error) {
									fail(error);
								}

								// The generic listener reports with Object arguments, so these
								// overrides cast them and route them to the typed handlers above.
								@Override
								public void onOperationFailure(Object accessory, MposError error) {
									handleFailure((Accessory) accessory, error);
								}

								@Override
								public void onOperationSuccess(Object accessory, Object prompt) {
									handleSuccess((Accessory) accessory, (LocalizationPrompt) prompt);
								}

							},
							transaction.getType().isRefund() ? LocalizationPrompt.REFUND_ABORTING : LocalizationPrompt.TRANSACTION_ABORTING);
		}
	}

	/**
	 * Asks the processor to complete the transaction and merges the returned transaction into the
	 * workflow's own in both outcomes. This means status and details reflect the processor's
	 * answer even when it reports a failure.
	 */
	private void processAbortResult() {
		if (state != WorkflowState.ABORT) {
			provider.getTransactionProcessor()
			.completeTransaction(transaction, provider.getLocale(),
					new TransactionProcessorListener() {

						@Override
						public void failure(Transaction transaction,
								MposError error) {
							AbortWorkflow.this.transaction.mergeWithTransaction(transaction);
							fail(error);
						}

						@Override
						public void success(Transaction transaction) {
							AbortWorkflow.this.transaction.mergeWithTransaction(transaction);
							// Only an aborted, declined or error status is an accepted outcome of
							// an abort. Any other status, for example approved, is treated as an
							// invalid server response.
							switch (AbortWorkflow.this.transaction.getStatus()) {
							case ABORTED:
							case DECLINED:
							case ERROR:
								showCompletionStatus();
								break;
							default:
								fail(new DefaultMposError(
										ErrorType.SERVER_INVALID_RESPONSE));
								break;
							}
						}

					});
		}
	}

	/**
	 * Shows the completion status text using the code from the merged status details and the
	 * refund flag, then resets the idle screen and succeeds.
	 */
	private void showCompletionStatus() {
		if (state != WorkflowState.ABORT) {
			// show transaction status screen
			PaymentWorkflowHelper
					.displayTransactionStatusText(
							transaction.getAccessory(),
							new GenericOperationSuccessFailureListener() {

								public void handleSuccess(Accessory accessory,
										LocalizationPrompt externalPrompt) {
									showIdleScreen();
									succeed();
								}

								// Because failure is routed into handleSuccess, the abort is still
								// reported as complete even if the status screen could not be
								// shown.
								public void handleFailure(Accessory accessory,
										MposError error) {
									// ignore error for completion screen
									handleSuccess(accessory, null);
								}

								@Override
								public void onOperationFailure(Object accessory, MposError error) {
									handleFailure((Accessory) accessory, error);
								}

								@Override
								public void onOperationSuccess(Object accessory, Object prompt) {
									handleSuccess((Accessory) accessory, (LocalizationPrompt) prompt);
								}

							},
							LocalizationPrompt.COMPLETED_WITH_STATUS,
							transaction.getStatusDetails().getCode(),
							transaction.getType().isRefund());
		}
	}

	/**
	 * The measurement starts before the first prompt, so it spans the display, server completion
	 * and status screen.
	 */
	@Override
	public void start() {
		getProfiler().beginMeasurement(
				Category.TRANSACTION_PROCESSING_ABORT,
				"aborting transaction");
		promptAbort();
	}
	
	/**
	 * The measurement is closed with the error text before the base class decides whether to
	 * notify, so it closes even after the workflow was aborted.
	 */
	@Override
	protected void fail(MposError mposError) {
		getProfiler().endMeasurementWithError(
				Category.TRANSACTION_PROCESSING_ABORT,
				mposError.toString());
		super.fail(mposError);
	}
	
	@Override
	protected void succeed() {
		getProfiler().endMeasurement(
				Category.TRANSACTION_PROCESSING_ABORT,
				"aborting transaction successful");
		super.succeed();
	}

}
