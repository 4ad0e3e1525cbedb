/*
 * Handles a failed transaction. It shows a generic error prompt on the accessory, then asks the
 * provider's transaction processor to complete the transaction. When the status is declined or
 * error, it shows that status and returns the accessory to idle. Each step runs from the success
 * callback of the step before and rechecks the workflow state, so an abort stops the chain.
 * Profiler measurement for the error category starts in start and is closed in the overridden fail
 * or succeed.
 */
package io.mpos.transaction.workflow;

import io.mpos.accessories.Accessory;
import io.mpos.core.processor.listener.TransactionProcessorListener;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.quickchip.AbstractPaymentWorkflow;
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
import io.mpos.transactions.TransactionStatus;

public class ErrorWorkflow extends PaymentWorkflow {

	/**
	 * Unlike the abort workflows, this one keeps the caller's context in the base class.
	 */
	public ErrorWorkflow(DefaultTransaction transaction,
			DefaultProvider provider, AbstractPaymentWorkflow context,
			WorkflowCallback listener) {
		super(transaction, provider, context, listener);
	}
	
	/**
	 * A display failure ends the workflow, while a success moves on to server completion.
	 */
	private void showGenericError() {
		if (state != WorkflowState.ABORT) {
			// show generic error prompt
			PaymentWorkflowHelper
					.displayLocalizedText(
							this.transaction.getAccessory(),
							new GenericOperationSuccessFailureListener() {

								public void handleSuccess(Accessory accessory,
										LocalizationPrompt prompt) {
									awaitProcessingResult();
								}

								public void handleFailure(Accessory accessory,
										MposError error) {
									fail(error);
								}

								@Override
								public void onOperationFailure(Object accessory, MposError error) {
									handleFailure((Accessory) accessory, error);
								}

								@Override
								public void onOperationSuccess(Object accessory, Object prompt) {
									handleSuccess((Accessory) accessory, (LocalizationPrompt) prompt);
								}

							}, LocalizationPrompt.GENERIC_ERROR);
		}
	}
	
	/**
	 * Sets awaiting completion before calling the processor. A processor failure is passed
	 * straight to fail without merging the returned transaction.
	 */
	private void awaitProcessingResult() {
		if (state != WorkflowState.ABORT) {
			transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
			provider.getTransactionProcessor()
			.completeTransaction(transaction, provider.getLocale(),
					new TransactionProcessorListener() {

						@Override
						public void failure(Transaction transaction,
								MposError error) {
							fail(error);
						}

						@Override
						public void success(Transaction transaction) {
							// The status read here is that of the workflow's own transaction; the
							// transaction handed to this callback is not merged into it. A
							// declined or error status leads to the status screen, and anything
							// else, for example approved, fails as an invalid server response.
							boolean declined =
									ErrorWorkflow.this.transaction.getStatus() == TransactionStatus.DECLINED || ErrorWorkflow.this.transaction.getStatus() == TransactionStatus.ERROR;
							if (declined) {
								showErrorStatus();
							} else {
								fail(new DefaultMposError(
										ErrorType.SERVER_INVALID_RESPONSE));
							}
						}

					});
		}		
	}
	
	/**
	 * Shows the completion status with the status details code and the refund flag. Success and
	 * failure of the display both lead to the idle screen and succeed.
	 */
	private void showErrorStatus() {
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
	 * The measurement covers the generic error prompt, server completion and status screen.
	 */
	@Override
	public void start() {
		getProfiler().beginMeasurement(
				Category.TRANSACTION_PROCESSING_ERROR, "transaction error");
		/* show error and provide user feedback */
		showGenericError();
	}
	
	@Override
	protected void fail(MposError mposError) {
		getProfiler().endMeasurementWithError(
				Category.TRANSACTION_PROCESSING_ERROR,
				mposError.toString());
		super.fail(mposError);
	}
	
	/**
	 * The identifier and session identifier are read from the transaction at success time and
	 * logged with the closing measurement.
	 */
	@Override
	protected void succeed() {
		getProfiler().endMeasurement(
				Category.TRANSACTION_PROCESSING_ERROR, "registered transaction with id '"
						+ transaction.getIdentifier()
						+ "', session '" + transaction.getSessionIdentifier() + "'");
		super.succeed();
	}

}
