package io.mpos.quickchip;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.workflow.card.FallbackReason;

/**
 * {@link TransactionListener} with additional callbacks for alternative cards,
 * fallbacks and restarting a transaction.
 */
public interface EmvTransactionListener extends TransactionListener {

	/**
	 * Callback method for when an alternative payment method was presented.
	 *
	 * @param paymentDetails The PaymentDetails that represent the alternative payment
	 *                       method.
	 */
	void onTransactionAlternativeCardPresented(PaymentDetails paymentDetails);

	/**
	 * Callback method for cases when a fallback for the card is required.
	 *
	 * @param transaction
	 *            The failed transaction.
	 * @param fallbackReason
	 *            The reason for the fallback.
	 */
	void onTransactionFallback(Transaction transaction,
			FallbackReason fallbackReason);

	/**
	 * Callback method for cases when the transaction is to be started over.
	 *
	 * @param transaction
	 *            The transaction to be started over again.
	 */
	void onTransactionStartOver(Transaction transaction);

}
