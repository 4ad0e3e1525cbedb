/*
 * Builds the steps of the payment workflow, one method per step, and each method passes its
 * arguments unchanged to that step's constructor. Steps that work through the workflow context
 * take it as an argument, while the abort and online PIN steps do not. Steps that report a result
 * other than the workflow outcome also take a dedicated listener: a boolean one for signature and
 * identification, and a credit/debit one for the selection step.
 */
package io.mpos.transaction.workflow;

import io.mpos.quickchip.AbstractPaymentWorkflow;
import io.mpos.internal.transaction.listener.BooleanResultListener;
import io.mpos.internal.transaction.listener.CreditDebitListener;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;

/**
 * Creates the fragments of the payment workflow.
 */
public class FragmentFactory {

	/**
	 * Every factory method returns a new instance and caches nothing. The abort fragment is an
	 * AbortWorkflow and takes no context.
	 */
	public AbortWorkflow createAbortFragment(final DefaultTransaction transaction,
			final DefaultProvider provider, final WorkflowCallback callback) {
		return new AbortWorkflow(transaction, provider, callback);
	}

	public ExecuteFragment createExecuteFragment(
			final DefaultTransaction transaction, final DefaultProvider provider,
			final AbstractPaymentWorkflow context, final WorkflowCallback callback) {
		// Takes the same arguments as the finalize and completion steps: transaction, provider,
		// context and callback.
		return new ExecuteFragment(transaction, provider, context, callback);
	}

	public OnlinePinFragment createOnlinePinFragment(
			final DefaultTransaction transaction, final DefaultProvider provider,
			final boolean statusBypassAllowed, final WorkflowCallback callback) {
		// statusBypassAllowed becomes the PIN step's pinRequired parameter, which that step hands
		// on to the accessory's PIN request.
		return new OnlinePinFragment(transaction, provider, statusBypassAllowed,
				callback);
	}

	public CreditDebitSelectionFragment createCreditDebitSelectionFragment(
			final DefaultTransaction transaction, final DefaultProvider provider,
			final AbstractPaymentWorkflow context,
			final CreditDebitListener listener, final WorkflowCallback callback) {
		// The listener receives the credit or debit choice; a null listener means the choice is
		// dropped.
		return new CreditDebitSelectionFragment(transaction, provider, context,
				listener, callback);
	}

	/**
	 * The signature fragment is a SignatureWorkflow that reports its result through the boolean
	 * listener.
	 */
	public SignatureWorkflow createSignatureFragment(
			final DefaultTransaction transaction, final DefaultProvider provider,
			final AbstractPaymentWorkflow context, final BooleanResultListener listener,
			final WorkflowCallback callback) {
		return new SignatureWorkflow(transaction, provider, context, listener,
				callback);
	}

	public FinalizeFragment createFinalizeFragment(
			final DefaultTransaction transaction, final DefaultProvider provider,
			final AbstractPaymentWorkflow context, final WorkflowCallback callback) {
		return new FinalizeFragment(transaction, provider, context, callback);
	}

	public CustomerIdentificationFragment createCustomerIdentificationFragment(
			DefaultTransaction transaction, DefaultProvider provider,
			AbstractPaymentWorkflow context, BooleanResultListener listener,
			WorkflowCallback callback) {
		// The listener receives the customer's verified flag from the identification response.
		return new CustomerIdentificationFragment(transaction, provider, context,
				listener, callback);
	}

    public CompletionFragment createCompletionFragment(
            final DefaultTransaction transaction, final DefaultProvider provider,
            final AbstractPaymentWorkflow context, final WorkflowCallback callback) {
        // Built with the same four arguments as the execute and finalize steps.
        return new CompletionFragment(transaction, provider, context, callback);
    }

}
