/*
 * Sends the transaction to the transaction processor for execution and maps the returned status
 * onto the workflow outcome. start opens a profiler measurement, sets the state to
 * AWAITING_EXECUTION and shows a prompt chosen by entry mode and transaction type. Once the
 * accessory confirms the prompt, routeExecute picks the internal or external processor call. Both
 * processor callbacks end the measurement and merge the returned transaction into the shared one.
 * Results then go to handleAuthorizationResult; errors go either to unableToGoOnline, when the
 * server is unavailable, or to fail. ABORT checks guard the prompts, the routing and the
 * unable-to-go-online report.
 */
package io.mpos.transaction.workflow;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.util.ServerErrorClassifier;
import io.mpos.internal.processor.callback.TransactionProcessorCallback;
import io.mpos.quickchip.AbstractPaymentWorkflow;
import io.mpos.quickchip.PaymentWorkflowHelper;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.TransactionExecuteRoute;
import io.mpos.shared.transactions.TransactionFlags;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

/**
 * Sends the transaction to the server to request authorization and execution
 * of the transaction.
 * <p>
 * Output:
 * <ul>
 * <li>{@link #approve()} on approved transactions.</li>
 * <li>{@link #decline()} on declined transactions.</li>
 * <li>{@link #fail(MposError)} on failing transactions, communication issues
 * with the server and invalid server responses.</li>
 * <li>{@link WorkflowCallback#unableToGoOnline(MposError)} when the issuer or
 * the server could not be reached.</li>
 * </ul>
 */
public class ExecuteFragment extends PaymentWorkflow {

	public ExecuteFragment(DefaultTransaction transaction,
			DefaultProvider provider, AbstractPaymentWorkflow context,
			WorkflowCallback callback) {
		super(transaction, provider, context, callback);
	}

	@Override
	public void start() {

		// This measurement is closed in the processor callbacks, in reportUnableToGoOnline or in
		// the fail override.
		getProfiler().beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_EXECUTE,
				"starting execute fragment for transaction");

		transaction
				.propagateStateChange(TransactionState.AWAITING_EXECUTION);

		// A contactless payment gets the authorizing prompt when its approval type is ONLINE or it
		// is a refund, and the completing prompt otherwise. For example, a contactless sale with a
		// non-online approval type shows COMPLETING_TRANSACTION. Every other entry mode gets the
		// processing prompt.
		if (isNfcPayment()) {
			if (transaction.getFlags().getApprovalType() == TransactionFlags.ApprovalType.ONLINE
					|| transaction.getType() == TransactionType.REFUND) {
				showAuthorizingPrompt();
			} else {
				showCompletingPrompt();
			}
		} else {
			showProcessingPrompt();
		}
	}

	// -- prompt callbacks

	private void showProcessingPrompt() {
		if (state != WorkflowState.ABORT) {
			AbstractPaymentAccessory accessory = transaction.getAccessory();
			LocalizationPrompt prompt = null;

			// There are four cases. A card still present under quick chip gets a remove-card
			// variant, and each branch has a refund and a sale text. For example, a quick-chip
			// refund shows REMOVE_CARD_WITH_PROCESSING_REFUND.
			if (isQuickChipEnabled() && transaction.getAccessory().isCardPresent()) {
				if (transaction.getType() == TransactionType.REFUND) {
					prompt = LocalizationPrompt.REMOVE_CARD_WITH_PROCESSING_REFUND;
				} else {
					prompt = LocalizationPrompt.REMOVE_CARD_WITH_PROCESSING;
				}
			} else {
				if (transaction.getType() == TransactionType.REFUND) {
					prompt = LocalizationPrompt.PROCESSING_REFUND;
				} else {
					prompt = LocalizationPrompt.PROCESSING_TRANSACTION;
				}
			}

			PaymentWorkflowHelper.displayLocalizedText(accessory,
					new GenericOperationSuccessFailureListener() {

						public void prompted(Accessory accessory,
								LocalizationPrompt prompt) {
							// The server is contacted only after the prompt is shown. A display
							// failure fails the fragment without any execute call.
							routeExecute();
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
					}, prompt);
		}
	}

	private void showAuthorizingPrompt() {
		if (state != WorkflowState.ABORT) {
			// Same flow as the processing prompt, with only the authorizing text chosen by refund
			// or sale.
			PaymentWorkflowHelper.displayLocalizedText(
					transaction.getAccessory(),
					new GenericOperationSuccessFailureListener() {

						public void prompted(Accessory accessory,
								LocalizationPrompt prompt) {
							routeExecute();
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
					},
					transaction.getType() == TransactionType.REFUND ? LocalizationPrompt.AUTHORIZING_REFUND
							: LocalizationPrompt.AUTHORIZING_TRANSACTION);
		}
	}

	private void showCompletingPrompt() {
		if (state != WorkflowState.ABORT) {
			// Same flow again, with the completing text chosen by refund or sale.
			PaymentWorkflowHelper.displayLocalizedText(
					transaction.getAccessory(),
					new GenericOperationSuccessFailureListener() {

						public void prompted(Accessory accessory,
								LocalizationPrompt prompt) {
							routeExecute();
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
					},
					transaction.getType() == TransactionType.REFUND ? LocalizationPrompt.COMPLETING_REFUND
							: LocalizationPrompt.COMPLETING_TRANSACTION);
		}
	}

	private void routeExecute() {
		if (state != WorkflowState.ABORT) {
			// Only the EXTERNAL route goes to the external call. Any other value, including null,
			// takes the internal path.
			if (transaction.getExecuteRoute() == TransactionExecuteRoute.EXTERNAL) {
				executeExternal();
			} else {
				executeInternal();
			}
		}
	}

	// -- cloud side

	private void executeInternal() {
		// There is no ABORT check here because the only caller, routeExecute, has just made it.
		// The provider locale is sent along with the transaction.
		provider.getTransactionProcessor().executeTransaction(
				transaction, provider.getLocale(),
				new TransactionProcessorCallback() {

					@Override
					public void onTransactionExecuted(Transaction authorizedTransaction) {
						getProfiler()
								.endMeasurement(
										Profiler.Category.TRANSACTION_PROCESSING_EXECUTE,
										"returning pending with transaction status '"
												+ transaction.getStatus() + "'");
						handleAuthorizationResult(
								TransactionExecuteRoute.INTERNAL,
								authorizedTransaction);
					}

					@Override
					public void onTransactionExecutionFailed(Transaction returnedTransaction, MposError error) {
						getProfiler().endMeasurement(
								Profiler.Category.TRANSACTION_PROCESSING_EXECUTE,
								"execute failed with error :"
										+ error.toString());
						// The returned transaction is merged before the error is reported, so the
						// shared transaction carries the server's state even on failure.
						transaction.mergeWithTransaction(returnedTransaction);
						// Errors classified as server unavailable go to unableToGoOnline; every
						// other error fails the fragment.
						if (ServerErrorClassifier.isServerUnavailable(error)) {
							reportUnableToGoOnline(error);
						} else {
							fail(error);
						}
					}
				});
	}

	private void executeExternal() {
		if (state != WorkflowState.ABORT) {
			// Unlike the internal route, this call sends no locale. Its callbacks handle results
			// and errors the same way, but report the EXTERNAL route.
			provider.getTransactionProcessor().executeExternalTransaction(transaction,
					new TransactionProcessorCallback() {

						@Override
						public void onTransactionExecuted(Transaction authorizedTransaction) {
							getProfiler()
									.endMeasurement(
											Profiler.Category.TRANSACTION_PROCESSING_EXECUTE,
											"returning pending with transaction status '"
													+ transaction.getStatus() + "'");
							handleAuthorizationResult(
									TransactionExecuteRoute.EXTERNAL,
									authorizedTransaction);
						}

						@Override
						public void onTransactionExecutionFailed(Transaction returnedTransaction, MposError error) {
							getProfiler().endMeasurement(
									Profiler.Category.TRANSACTION_PROCESSING_EXECUTE,
									"execute failed with error :"
											+ error.toString());
							transaction.mergeWithTransaction(returnedTransaction);
							if (ServerErrorClassifier.isServerUnavailable(error)) {
								reportUnableToGoOnline(error);
							} else {
								fail(error);
							}
						}
					});
		}
	}

	// -- handling and reports

	private boolean isNfcPayment() {
		// Only contactless ICC and contactless magstripe sources count as NFC; any other source
		// gets the processing prompt.
		return transaction.getPaymentDetails().getSource() == PaymentDetailsSource.NFC_ICC
				|| transaction.getPaymentDetails().getSource()== PaymentDetailsSource.NFC_MAGSTRIPE;
	}

	private void handleAuthorizationResult(TransactionExecuteRoute route,
			Transaction authorizedTransaction) {
		// Logs the local status before the merge next to the status the server returned.
		Log.d("ExecuteTransactionPaymentWorkflowFragment",
				"after authorization, old transaction status: "
						+ transaction.getStatus() + ", "
						+ transaction.getStatusDetails().getCode());
		Log.d("ExecuteTransactionPaymentWorkflowFragment",
				"after authorization, returned transaction status: "
						+ authorizedTransaction.getStatus() + ", "
						+ authorizedTransaction.getStatusDetails().getCode());

		// After the merge, the payment details are wrapped as ICC data so that the ARPC data it
		// exposes can be copied into the receipt details before the outcome is decided.
		transaction.mergeWithTransaction(authorizedTransaction);
		DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction
				.getPaymentDetails();
		PaymentDetailsIccWrapper iccWrap = new PaymentDetailsIccWrapper(
				paymentDetails);

		PaymentWorkflowHelper.populateReceiptDetails(iccWrap.getDataArpc(),
				transaction);

		// APPROVED counts as approval only on the internal route. On the external route it matches
		// none of the later branches and fails with SERVER_INVALID_RESPONSE.
		if (TransactionStatus.APPROVED == transaction.getStatus()
				&& route == TransactionExecuteRoute.INTERNAL) {
			approve();
		} else if (TransactionStatus.PENDING == transaction.getStatus()) {
			notifyPending();
		} else if (TransactionStatus.DECLINED == transaction.getStatus()) {
			decline();
		} else if (TransactionStatus.INITIALIZED == transaction.getStatus()
				&& TransactionStatusDetailsCodes.INITIALIZED_WITH_REPLACEMENT == transaction
						.getStatusDetails().getCode()) {
			// For a replacement, the previous transaction takes over this accessory and the flags
			// mark this one as REPLACEMENT before both are reported.
			transaction.getPreviousTransaction().setAccessory(
					transaction.getAccessory());
			transaction
					.getFlags()
					.setTransactionGeneration(
							TransactionFlags.TransactionGeneration.REPLACEMENT);
			notifyReplaced(transaction, transaction.getPreviousTransaction());
		} else if (TransactionStatus.ERROR == transaction.getStatus()) {
			// An ERROR status with a processor connection code is reported as unable to go online
			// with SERVER_UNAVAILABLE. Any other ERROR code fails with SERVER_ERROR.
			if (isConnectionError(transaction)) {
				reportUnableToGoOnline(new DefaultMposError(
						ErrorType.SERVER_UNAVAILABLE,
						"Processing gateway was not able to contact the issuer for online authorization"));
			} else {
				fail(new DefaultMposError(
						ErrorType.SERVER_ERROR,
						"server returned with a transaction handling error while executing the transaction"));
			}
		} else {
			// Every other status ends here, for example INITIALIZED without the replacement code.
			fail(new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE,
					"server incorrectly returned state "
							+ transaction.getStatus() + " during execute"));
		}
	}

	/**
	 * True only for the processor connection error and the no-response code.
	 */
	private boolean isConnectionError(Transaction authorizedTransaction) {
		return authorizedTransaction.getStatusDetails().getCode() == TransactionStatusDetailsCodes.ERROR_PROCESSOR_CONNECTION_ERROR
				|| authorizedTransaction.getStatusDetails().getCode() == TransactionStatusDetailsCodes.ERROR_PROCESSOR_CONNECTION_NO_RESPONSE;
	}

	private void reportUnableToGoOnline(MposError e) {
		// The measurement is closed with an error even when the fragment is aborted; only the
		// listener call is skipped in that case or when there is no listener.
		getProfiler().endMeasurementWithError(
				Profiler.Category.TRANSACTION_PROCESSING_EXECUTE,
				"returning unable to go online with transaction status '"
						+ transaction.getStatus() + "'");
		if (state != WorkflowState.ABORT) {
			if (listener != null) {
				listener.unableToGoOnline(e);
			}
		}
	}

	@Override
	protected void fail(MposError e) {
		// Closes the measurement with the error text before the base failure handling, so each
		// failure path records it.
		getProfiler().endMeasurementWithError(
				Profiler.Category.TRANSACTION_PROCESSING_EXECUTE, e.toString());
		super.fail(e);
	}

}
