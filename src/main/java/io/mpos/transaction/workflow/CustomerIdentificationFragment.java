/*
 * Asks the customer to identify themselves, in two steps. First it sets the transaction state to
 * AWAITING_IDENTIFICATION and shows a prompt on the accessory. Only after the accessory confirms
 * that prompt does it ask the workflow context for the CUSTOMER_IDENTIFICATION action. The context
 * returns the answer through handleAction, and the verified flag goes to the
 * BooleanResultListener; a failed prompt display goes to fail instead. Every step is skipped once
 * the inherited state is ABORT.
 */
package io.mpos.transaction.workflow;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionCustomerIdentificationResponse;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.quickchip.AbstractPaymentWorkflow;
import io.mpos.quickchip.PaymentWorkflowHelper;
import io.mpos.internal.transaction.listener.BooleanResultListener;
import io.mpos.internal.transaction.listener.WorkflowCallback;

/**
 * Asks for the identification of the customer.
 * <p>
 *     Output:
 *     <ul>
 *         <li>{@link #notifyIdentificationResult(boolean)} upon completion.</li>
 *         <li>{@link #fail(MposError)} upon failure.</li>
 *     </ul>
 * </p>
 */
public class CustomerIdentificationFragment extends PaymentWorkflow {

	/**
	 * Receives the verified flag. It may be null, and the result is then dropped.
	 */
	private final BooleanResultListener identificationListener;

	public CustomerIdentificationFragment(DefaultTransaction transaction,
			DefaultProvider provider, AbstractPaymentWorkflow context,
			BooleanResultListener listener, WorkflowCallback callback) {
		super(transaction, provider, context, callback);
		this.identificationListener = listener;
	}

	@Override
	public void start() {
		showIdentificationPrompt();
	}

	// -- prompt callbacks

	private void showIdentificationPrompt() {
		if (state != WorkflowState.ABORT) {

			transaction
					.propagateStateChange(TransactionState.AWAITING_IDENTIFICATION);

			AbstractPaymentAccessory accessory = transaction.getAccessory();

			// Becomes true only when quick chip is enabled and the card is still in the accessory.
			// The prompt then also asks for the card to be removed.
			boolean isChipCard = false;

			if (isQuickChipEnabled()
					&& transaction.getAccessory().isCardPresent()) {
				isChipCard = true;
			}

			PaymentWorkflowHelper.displayLocalizedText(accessory,
					new GenericOperationSuccessFailureListener() {
						public void prompted(Accessory accessory,
								LocalizationPrompt prompt) {
							// The context is asked for the action only after the accessory reports
							// the prompt as shown. If the display fails, no request is made.
							requestIdentification();
						}

						public void failed(Accessory accessory, MposError error) {
							fail(error);
						}

						// The generic listener callbacks cast the source to Accessory and the
						// result to LocalizationPrompt, then delegate to the named methods above.
						@Override
						public void onOperationFailure(Object source, MposError error) {
							failed((Accessory) source, error);
						}

						@Override
						public void onOperationSuccess(Object source, Object result) {
							prompted((Accessory) source, (LocalizationPrompt) result);
						}
					}, isChipCard ? LocalizationPrompt.REMOVE_CARD_WITH_IDENTIFICATION : LocalizationPrompt.PROVIDE_IDENTIFICATION);
		}
	}

	private void requestIdentification() {
		if (state != WorkflowState.ABORT) {
			context.requestAction(TransactionAction.CUSTOMER_IDENTIFICATION,
					null);
		}
	}

	@Override
	public void handleAction(TransactionAction action,
			TransactionActionResponse response) {
		handleIdentificationResponse(action, response);
	}

	// -- handling and reports

	private void handleIdentificationResponse(TransactionAction action,
			TransactionActionResponse response) {
		if (state != WorkflowState.ABORT) {
			if (action == TransactionAction.CUSTOMER_IDENTIFICATION) {
				// Responses of any other type are ignored, leaving the fragment waiting.
				if (response instanceof TransactionActionCustomerIdentificationResponse) {
					TransactionActionCustomerIdentificationResponse identificationResponse = (TransactionActionCustomerIdentificationResponse) response;
					notifyIdentificationResult(identificationResponse
							.isVerified());
				}
			}
		}
	}

	/**
	 * This method is public, so it can also be called directly, and it still honours ABORT and a
	 * null listener.
	 */
	public void notifyIdentificationResult(boolean isVerified) {
		if (state != WorkflowState.ABORT) {
			if (identificationListener != null) {
				identificationListener.success(isVerified);
			}
		}
	}
}
