/*
 * Fakes transaction queries for a mock setup. Each operation runs on a bolts background task,
 * sleeps for the configured short delay, then calls its callback with made-up data, so callbacks
 * arrive from the background task. Transactions come from a TransactionFactory built on the
 * provider's payment details factory and are set to approved. Receipts come from a ReceiptFactory.
 * Lookup also touches the shared MockConfigurationImpl singleton, resetting its amount and
 * possibly failing on purpose.
 */
package io.mpos.mock.provider;

import bolts.Task;

import io.mpos.core.mock.MockConfigurationImpl;
import io.mpos.core.mock.provider.factory.ReceiptFactory;
import io.mpos.core.mock.provider.factory.TransactionFactory;
import io.mpos.core.processor.TransactionQueryProcessor;
import io.mpos.core.processor.callback.TransactionIdentifierCallback;
import io.mpos.core.processor.callback.TransactionListCallback;
import io.mpos.core.processor.callback.TransactionLookupCallback;
import io.mpos.errors.ErrorType;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockConfiguration.GatewayBehavior;
import io.mpos.provider.Provider;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class MockTransactionQueryProvider extends TransactionQueryProcessor {

	private TransactionFactory transactionFactory;
	private ReceiptFactory receiptFactory;

	public MockTransactionQueryProvider(final Provider provider) {
		super(provider);
		// Relies on the provider field that super(provider) has already set, so this line must
		// stay after the super call.
		this.transactionFactory = new TransactionFactory(this.provider.getPaymentDetailsFactory());
		this.receiptFactory = new ReceiptFactory();
	}

	/**
	 * If interrupted, restores the interrupt flag and returns early instead of sleeping out the
	 * rest of the delay.
	 */
	private void delay() {
		try {
			Thread.sleep(MockConfigurationImpl.getInstance().getDelayShort());
		} catch (InterruptedException e1) {
			Thread.currentThread().interrupt();
		}		
	}

	/**
	 * Both receipts are keyed by the transaction's identifier, so call this only after the factory
	 * has produced the transaction.
	 */
	private void applyReceipts(Locale locale, DefaultTransaction transaction) {
		transaction.setCustomerReceipt(receiptFactory.createCustomerReceipt(locale, transaction.getIdentifier()));
		transaction.setMerchantReceipt(receiptFactory.createMerchantReceipt(locale, transaction.getIdentifier()));
	}

	@Override
	public void queryTransactions(final FilterParameters filterParameters, final boolean receipts,
			final int pageIndex, final int pageSize, final Locale locale,
			final TransactionListCallback callback) {
		
		Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() {
				delay();
				// Always yields exactly one transaction, whatever pageIndex and pageSize say. Of
				// the filter, only its custom identifier reaches the result.
				List<Transaction> transactions = new ArrayList<>();
				TransactionParameters transactionParameters = new TransactionParameters.Builder().
						charge(MockConfigurationImpl.DEFAULT_AMOUNT, Currency.EUR).
						subject("mock subject").
						customIdentifier(filterParameters.getCustomIdentifier()).
						build();
				// Passes null as the identifier argument, unlike lookupTransaction, which passes
				// the requested identifier.
				DefaultTransaction doInBackground = transactionFactory.createTransaction(transactionParameters, null, null);
				doInBackground.setStatus(TransactionStatus.APPROVED);
				if (receipts) {
					applyReceipts(locale, doInBackground);
				}
				transactions.add(doInBackground);
				callback.success(filterParameters, receipts, pageIndex, pageSize, transactions);
				return null;
			}		
		});
	}

	@Override
	public void submitTransactionIdentifier(final String transactionIdentifier,
			final String merchantIdentifier, final Locale locale,
			final TransactionIdentifierCallback callback) {
		// Echoes the submitted identifier back as a success after the delay; no error path exists
		// here.
		Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() {
				delay();
				callback.success(transactionIdentifier);
				return null;
			}

		});
	}

	@Override
	public void lookupTransaction(final String transactionIdentifier, final Locale locale,
			final TransactionLookupCallback callback) {
		Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() {
				delay();
				MockConfiguration mockConfiguration = MockConfigurationImpl.getInstance();
				((MockConfigurationImpl)mockConfiguration).setAmount(MockConfigurationImpl.DEFAULT_AMOUNT);
				// Only ERROR_DURING_LOOKUP produces a failure, reported as SERVER_ERROR. Every
				// other gateway behavior gives an approved transaction.
				if (mockConfiguration.getGatewayBehavior().equals(GatewayBehavior.ERROR_DURING_LOOKUP)) {
					callback.failure(transactionIdentifier, new DefaultMposError(ErrorType.SERVER_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_LOOKUP"));
				} else {
					TransactionParameters transactionParameters = new TransactionParameters.Builder().
							charge(MockConfigurationImpl.DEFAULT_AMOUNT, Currency.EUR).
							subject("mock subject").
							customIdentifier("mockcustomIdentifier").
							build();
					DefaultTransaction transaction = transactionFactory.createTransaction(transactionParameters, null, transactionIdentifier);
					transaction.setStatus(TransactionStatus.APPROVED);
					// Lookups always attach receipts, whereas queryTransactions does so only when
					// receipts is true.
					applyReceipts(locale, transaction);
					callback.success(transactionIdentifier, transaction, null);
				}
				return null;
			}

		});
	}

}
