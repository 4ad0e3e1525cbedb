/*
 * Empty implementation of EmvTransactionListener: each callback, whether from TransactionListener
 * or one of the three EMV additions, does nothing. A subclass overrides only the events it needs,
 * and all others are silently dropped.
 */
package io.mpos.quickchip;

import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.workflow.card.FallbackReason;

public class TransactionListenerAdapter implements EmvTransactionListener {

	@Override
	public void onTransactionAbortFailure(Transaction transaction, MposError error) {

	}

	@Override
	public void onTransactionAbortSuccess(Transaction transaction) {

	}

	@Override
	public void onTransactionAborted(Transaction transaction) {

	}

	@Override
	public void onTransactionActionRequired(Transaction transaction,
			TransactionAction action, TransactionActionSupport support) {

	}

	@Override
	public void onTransactionAlternativeCardPresented(PaymentDetails paymentDetails) {
	}

	@Override
	public void onTransactionApproved(Transaction transaction) {

	}

	@Override
	public void onTransactionDeclined(Transaction transaction) {

	}

	@Override
	public void onTransactionFailure(Transaction transaction, MposError error) {

	}

	/**
	 * Fallback and start-over events are ignored here, so a listener that depends on them has to
	 * override these two methods.
	 */
	@Override
	public void onTransactionFallback(Transaction transaction,
			FallbackReason fallbackReason) {

	}

	@Override
	public void onTransactionStartOver(Transaction transaction) {

	}
}
