/*
 * Base for the transaction workflows. It holds the transaction, provider, optional context and
 * callback, and forwards outcomes to the callback. Every notifying method does nothing once abort
 * has set the state to ABORT or when no callback is set, so asynchronous results arriving after an
 * abort are dropped. Subclasses override start and chain their own steps through fail and succeed.
 */
package io.mpos.transaction.workflow;

import io.mpos.transactions.abort.ProcessingOptions.AccessoryBehavior;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.quickchip.AbstractPaymentWorkflow;
import io.mpos.errors.MposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

public abstract class PaymentWorkflow extends ActionListenerBase {
	/**
	 * Stays null until abort sets it to ABORT. Nothing here resets it, so an aborted workflow
	 * stays silent for good.
	 */
	protected WorkflowState state;
	
	/**
	 * Taken from Profiler.getInstance, so every workflow records into the same profiler returned
	 * there.
	 */
	private Profiler profiler = Profiler.getInstance();
	
	protected DefaultTransaction transaction;
	protected DefaultProvider provider;
	protected AbstractPaymentWorkflow context;
	protected WorkflowCallback listener;
	
	public PaymentWorkflow(DefaultTransaction transaction,
			DefaultProvider provider, AbstractPaymentWorkflow context,
			WorkflowCallback listener) {
		this.transaction = transaction;
		this.provider = provider;
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public void onActionResponse(TransactionAction action,
			TransactionActionResponse response) {
		/* no-op */
	}

	/**
	 * Subclasses override this to close their measurement first and then call it; the notification
	 * itself is still suppressed after an abort or without a callback.
	 */
	protected void fail(MposError mposError) {
		if (state != WorkflowState.ABORT && listener != null) {
			listener.failure(mposError);
		}
	}
	
	protected void succeed() {
		if (state != WorkflowState.ABORT && listener != null) {
			listener.success();
		}
	}
	
	public void cancel() {
		if (state != WorkflowState.ABORT && listener != null) {
			listener.cancel();
		}
	}
	
	/**
	 * Only flips the state; it does not stop a device or server call already in flight, it just
	 * makes that call's later callbacks inert.
	 */
	@Override
	public void abort() {
		this.state = WorkflowState.ABORT;
	}

	/**
	 * With a card still inserted, the idle screen is left to a timer that fires after removal.
	 * Otherwise the flag is cleared and the display module is asked to show idle after its
	 * timeout.
	 */
	public void showIdleScreen() {
		if (state != WorkflowState.ABORT) {
			if (this.transaction.getAccessory().isCardPresent()) {
				Log.t("AbstractPaymentWorkflowFragment", "setting idle screen timer to fire after removal");
				this.transaction.getAccessory().showIdleScreenTimerAfterCardRemoval(true);
			} else {
				Log.t("AbstractPaymentWorkflowFragment", "setting idle screen timer to fire now!");
				this.transaction.getAccessory().showIdleScreenTimerAfterCardRemoval(false);
				this.transaction.getAccessory().getDisplayModule().displayIdleScreenAfterTimeout();
			}
		}
	}
	
	public void approve() {
		if (state != WorkflowState.ABORT && listener != null) {
			listener.approved();
		}
	}
	
	public void decline() {
		if (state != WorkflowState.ABORT && listener != null) {
			listener.decline();
		}
	}
	
	public void notifyPending() {
		if (state != WorkflowState.ABORT && listener != null) {
			listener.pending();
		}
	}

	public void notifyReplaced(DefaultTransaction replacingTransaction,
			DefaultTransaction replacedTransaction) {
		if (state != WorkflowState.ABORT && listener != null) {
			listener.replaced(replacingTransaction, replacedTransaction);
		}
	}
	
	protected Profiler getProfiler() {
		return profiler;
	}
	
	/**
	 * True only when the processing options list the quick chip accessory behavior.
	 */
	protected boolean isQuickChipEnabled() {
		return provider.getResourceHandler().getProcessingOptionsContainer().getAccessoryBehaviors()
				.contains(AccessoryBehavior.QUICK_CHIP);
	}

}
