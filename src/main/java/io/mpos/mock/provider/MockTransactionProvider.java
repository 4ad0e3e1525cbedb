package io.mpos.mock.provider;

import bolts.Task;

import io.mpos.core.mock.MockConfigurationImpl;
import io.mpos.core.mock.provider.factory.ProcessingOptionsFactory;
import io.mpos.core.mock.provider.factory.ReceiptFactory;
import io.mpos.core.mock.provider.factory.TransactionFactory;
import io.mpos.core.mock.provider.factory.WhitelistFactory;
import io.mpos.transactions.abort.ProcessingOptionsContainer;
import io.mpos.core.processor.TransactionProcessor;
import io.mpos.core.processor.callback.TransactionLookupCallback;
import io.mpos.core.processor.callback.TransactionProcessorCallback;
import io.mpos.core.processor.listener.TransactionProcessorListener;
import io.mpos.core.processor.callback.TransactionProcessorReferencedCallback;
import io.mpos.core.processor.callback.TransactionProcessorStatusCallback;
import io.mpos.core.processor.callback.TransactionRefundCallback;
import io.mpos.core.processor.callback.TransactionRegisterCallback;
import io.mpos.errors.ErrorType;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockConfiguration.GatewayBehavior;
import io.mpos.mock.MockConfiguration.GatewayOptions;
import io.mpos.mock.MockConfiguration.ProcessingWorkflowBehavior;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultProcessingDetails;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultRefundTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.TransactionExecuteRoute;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransactionCode;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

public class MockTransactionProvider extends TransactionProcessor {

	private TransactionFactory transactionFactory;
	private ReceiptFactory receiptFactory;
	private WhitelistFactory whitelistFactory;
	private ProcessingOptionsFactory processingOptionsFactory;
	private MockConfiguration mockConfiguration;


	public MockTransactionProvider(final Provider provider) {
		super(provider);
		this.transactionFactory = new TransactionFactory(this.provider.getPaymentDetailsFactory());
		this.receiptFactory = new ReceiptFactory();
		this.whitelistFactory = new WhitelistFactory(provider);
		this.processingOptionsFactory = new ProcessingOptionsFactory();
		this.mockConfiguration = MockConfigurationImpl.getInstance();
	}

	/**
	 * Maps a requested status onto both the status and a matching details code. UNKNOWN is stored
	 * as INITIALIZED, and any other value leaves the transaction untouched.
	 */
	private void applyStatus(DefaultTransaction transaction, TransactionStatus newStatus) {
		switch (newStatus) {
		case UNKNOWN:
		case INITIALIZED:
			transaction.setStatus(TransactionStatus.INITIALIZED);
			transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.INITIALIZED_AT_PROCESSOR);
			break;
			
		case PENDING:
			transaction.setStatus(TransactionStatus.PENDING);
			transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.PENDING_AWAITING_FINALIZATION);
			break;

		case APPROVED:
			transaction.setStatus(TransactionStatus.APPROVED);
			transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.APPROVED);
			break;
			
		case DECLINED:
			transaction.setStatus(TransactionStatus.DECLINED);
			transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.DECLINED_PROCESSOR);
			break;
			
		case ERROR:
			transaction.setStatus(TransactionStatus.ERROR);
			transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_INVALID_PROCESSOR_STATUS);
			break;
			
		case INCONCLUSIVE:
			transaction.setStatus(TransactionStatus.INCONCLUSIVE);
			transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_SERVER_TIMEOUT);
			// falls through to ABORTED
			
		case ABORTED:
			transaction.setStatus(TransactionStatus.ABORTED);
			transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
			break;

		default:
			break;
		}
	}

	/**
	 * Receipts are built from the transaction as it stands, so every caller runs this after the
	 * status and details are set.
	 */
	private void applyReceipts(Locale locale, DefaultTransaction transaction) {
		transaction.setCustomerReceipt(receiptFactory.createCustomerReceipt(locale, transaction));
		transaction.setMerchantReceipt(receiptFactory.createMerchantReceipt(locale, transaction));
	}

	@Override
	public void initialize(final GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener) {
		// Never fails: success is reported after the short delay, with this processor as the
		// result.
		Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() {
				MockConfiguration mockConfiguration = MockConfigurationImpl.getInstance();
				try {
					Thread.sleep(mockConfiguration.getDelayShort());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				listener.onOperationSuccess(MockTransactionProvider.this, null);
				return null;
			}		
		});
	}


	@Override
	public void executeTransaction(final Transaction transaction, final TransactionProcessorCallback callback) {
		// Uses the provider's localization locale for the receipts.
		executeTransaction(transaction, provider.getLocalizationToolbox().getLocale(), callback);
	}
	
	@Override
	public void executeTransaction(final Transaction transaction, final Locale locale, final TransactionProcessorCallback callback) {
		Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() {
				// The transaction must be a DefaultTransaction. If this cast fails, the background
				// task ends with no callback at all.
				DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
				MockConfiguration mockConfiguration = MockConfigurationImpl.getInstance();
				try {
					Thread.sleep(mockConfiguration.getDelayLong());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Both execute-time failure behaviours report failure before any status, details
				// or receipts are touched.
				if (mockConfiguration.getGatewayBehavior() == GatewayBehavior.ERROR_DURING_EXECUTE) {
					callback.failure(transaction, new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked GatewayBehavior.ERROR_DURING_EXECUTE"));
				} else if (mockConfiguration.getGatewayBehavior() == GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE) {
					callback.failure(transaction, new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE"));
				} else {
					// authorisation response code returned to the card
					String arc = "00";
					// REQUIRE_IDENTIFICATION only swaps the response code. It does not change
					// which branch is taken below.
					if (mockConfiguration.getGatewayOptions().contains(GatewayOptions.REQUIRE_IDENTIFICATION)) {
						arc = "08";
					}
					// Early approval needs APPROVE_EARLY and one of three conditions: non-chip
					// payment details, a refund type, or QUICK_CHIP in the workflow behaviours. An
					// APPROVE_EARLY chip charge without QUICK_CHIP falls to the PENDING branch and
					// waits for finalizeTransaction.
					if (mockConfiguration.getGatewayBehavior() == GatewayBehavior.APPROVE_EARLY && (transaction.getPaymentDetails().getSource() != PaymentDetailsSource.ICC || transaction.getType().isRefund() || mockConfiguration.getProcessingWorkflowBehaviors().contains(ProcessingWorkflowBehavior.QUICK_CHIP))) {
						applyStatus(defaultTransaction, TransactionStatus.APPROVED);
						// The payment details must be DefaultPaymentDetails. The response code is
						// stored as the ARPC data so the card sees the gateway answer.
						new PaymentDetailsIccWrapper((DefaultPaymentDetails)transaction.getPaymentDetails()).setDataArpc(new TlvObject[] { TagAuthorisationResponseCode.create(EnDecodeHelper.toAscii(arc))});
					} else if (mockConfiguration.getGatewayBehavior() == GatewayBehavior.DECLINE) {
						applyStatus(defaultTransaction, TransactionStatus.DECLINED);
						defaultTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.DECLINED_PROCESSOR);
					} else {
						applyStatus(defaultTransaction, TransactionStatus.PENDING);
						// A PENDING transaction gets the same response code data as an early
						// approval.
						new PaymentDetailsIccWrapper((DefaultPaymentDetails)transaction.getPaymentDetails()).setDataArpc(new TlvObject[] { TagAuthorisationResponseCode.create(EnDecodeHelper.toAscii(arc))});
					}
					// Every executed transaction gets the same fixed processing timestamp and
					// identifier.
					DefaultProcessingDetails details = new DefaultProcessingDetails("2013-05-23 13:13:43", "96e433b0-cf74-11e2-8b8b-0800200c9a66");
					defaultTransaction.setProcessingDetails(details );
					applyReceipts(locale, defaultTransaction);
					callback.success(transaction);
				}
				return null;		
			}
		});
	}

	@Override
	public void finalizeTransaction(final Transaction transaction, final Locale locale, final TransactionProcessorStatusCallback callback) {
		Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() {
				MockConfiguration mockConfiguration = MockConfigurationImpl.getInstance();
				try {
					Thread.sleep(mockConfiguration.getDelayLong());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
				// The gateway behaviour is read again after the delay, so a change made during the
				// wait still takes effect.
				if (mockConfiguration.getGatewayBehavior() == GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID) {
					applyStatus(defaultTransaction, TransactionStatus.ERROR);
					callback.failure(transaction, new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID"));		
				} else if (mockConfiguration.getGatewayBehavior() == GatewayBehavior.INCONCLUSIVE_DURING_FINALIZE_OR_VOID || mockConfiguration.getGatewayBehavior() == GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE) {
					applyStatus(defaultTransaction, TransactionStatus.ERROR);
					callback.failure(transaction, new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked GatewayBehavior.INCONCLUSIVE_DURING_FINALIZE_OR_VOID"));		
				} else {
					applyStatus(defaultTransaction, TransactionStatus.APPROVED);
					// The transaction counts as captured only when auto-capture is set.
					defaultTransaction.setCaptured(defaultTransaction.isAutoCapture());
					// A finalized transaction is marked as refundable, in part or in full, by any
					// card.
					DefaultRefundDetails refundDetails = new DefaultRefundDetails();
					refundDetails.setRefundDetailsProcesses(EnumSet.of(RefundDetailsProcess.ANY_CARD));
					refundDetails.setRefundDetailsStatus(RefundDetailsStatus.REFUNDABLE_PARTIAL_AND_FULL);
					defaultTransaction.setRefundDetails(refundDetails);
					applyReceipts(locale, defaultTransaction);
					callback.success(transaction);
				}
				return null;
			}		
		});
	}
	
	@Override
	public void captureTransaction(final Transaction transaction, final Locale locale, final TransactionProcessorListener listener) {
		Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() {
				MockConfiguration mockConfiguration = MockConfigurationImpl.getInstance();
				DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
				try {
					Thread.sleep(mockConfiguration.getDelayLong());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Failure behaviours mirror finalizeTransaction, including setting status ERROR.
				if (mockConfiguration.getGatewayBehavior() == GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID) {
					applyStatus(defaultTransaction, TransactionStatus.ERROR);
					listener.failure(transaction, new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_EXECUTE"));	
				} else if (mockConfiguration.getGatewayBehavior() == GatewayBehavior.INCONCLUSIVE_DURING_FINALIZE_OR_VOID || mockConfiguration.getGatewayBehavior() == GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE) {
					applyStatus(defaultTransaction, TransactionStatus.ERROR);
					listener.failure(transaction, new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked GatewayBehavior.INCONCLUSIVE_DURING_FINALIZE_OR_VOID"));	
				} else {
					// On success the status is left as it was. Only the captured flag and receipts
					// change.
					defaultTransaction.setCaptured(defaultTransaction.isAutoCapture());
					applyReceipts(locale, defaultTransaction);
					listener.success(transaction);
				}
				return null;
			}		
		});
	}
	
	
	@Override
	public void registerTransaction(final TransactionParameters parameters, final TransactionRegisterCallback callback){
		Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() {

				// setAmount exists only on MockConfigurationImpl, so this cast needs the shared
				// instance to be of that class. The requested amount is stored before the delay.
				MockConfigurationImpl mockConfiguration = (MockConfigurationImpl)MockConfigurationImpl.getInstance();
				mockConfiguration.setAmount(parameters.getAmount());
				
				try {
					Thread.sleep(mockConfiguration.getDelayLong());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (mockConfiguration.getGatewayBehavior().equals(GatewayBehavior.ERROR_DURING_REGISTER)) {
					callback.failure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_REGISTER"));
				} else {
					// The transaction is created only after the ERROR_DURING_REGISTER check, so a
					// failed registration returns no transaction.
					DefaultTransaction transaction = transactionFactory.createTransaction(parameters, null, null);

					// APPROVE_EARLY sends execution down the internal route. Every other behaviour
					// uses the external route.
					if (mockConfiguration.getGatewayBehavior() == GatewayBehavior.APPROVE_EARLY) {
						transaction.setExecuteRoute(TransactionExecuteRoute.INTERNAL);
					} else {
						transaction.setExecuteRoute(TransactionExecuteRoute.EXTERNAL);
					}
					((DefaultProvider)provider).getResourceHandler().updateWhitelist(whitelistFactory.createWhitelist(mockConfiguration.getWhitelistBehavior()));
					ProcessingOptionsContainer processingOptionsContainer = processingOptionsFactory.createProcessingOptionsContainer(MockTransactionProvider.this.mockConfiguration);
					((DefaultProvider)provider).getResourceHandler().setProcessingOptionsContainer(processingOptionsContainer);
					callback.success(transaction, null);
				}
				return null;
			}		
		});
	}

	@Override
	public void executeReferencedTransaction(final TransactionParameters parameters, final Locale locale, final TransactionProcessorReferencedCallback callback) {		
		Task.callInBackground(new Callable<Object>() {

			@Override
			public Object call() {
				MockConfiguration mockConfiguration = MockConfigurationImpl.getInstance();
				// Unlike the other operations, an interrupted sleep here ends in a
				// SERVER_UNAVAILABLE failure with no transaction.
				try {
					Thread.sleep(mockConfiguration.getDelayLong());
					if (mockConfiguration.getGatewayBehavior() == GatewayBehavior.ERROR_DURING_EXECUTE) {
						callback.failure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_EXECUTE"));
					} else {
						// The referenced identifier is passed as the third argument.
						DefaultTransaction transaction = transactionFactory.createTransaction(parameters, null, parameters.getReferencedTransactionIdentifier());
						// Marked captured whatever the auto-capture setting is.
						transaction.setCaptured(true);
						applyStatus(transaction, TransactionStatus.APPROVED);
						applyReceipts(locale, transaction);
						callback.success(transaction);
					}
				} catch (InterruptedException e) {
					callback.failure(new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Interrupted"));
				}
				return null;
			}		
		});

	}

	@Override
	public void refundTransaction(final TransactionParameters parameters, final Locale locale, final TransactionRefundCallback callback) {
		Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() {
				MockConfiguration mockConfiguration = MockConfigurationImpl.getInstance();
				try {
					Thread.sleep(mockConfiguration.getDelayLong());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// This always reports success. Only DECLINE changes the outcome, giving a DECLINED
				// transaction instead of an approved one. The error behaviours are not checked.
				DefaultTransaction transaction = transactionFactory.createTransaction(parameters, null, null);
				// The new transaction keeps a reference to the original through its referenced
				// identifier.
				transaction.setReferencedTransactionIdentifier(parameters.getReferencedTransactionIdentifier());
				((DefaultProvider)provider).getResourceHandler().updateWhitelist(whitelistFactory.createWhitelist(mockConfiguration.getWhitelistBehavior()));
				ProcessingOptionsContainer processingOptionsContainer = processingOptionsFactory.createProcessingOptionsContainer(MockTransactionProvider.this.mockConfiguration);
				((DefaultProvider)provider).getResourceHandler().setProcessingOptionsContainer(processingOptionsContainer);

				if (mockConfiguration.getGatewayBehavior() == GatewayBehavior.DECLINE) {
					applyStatus(transaction, TransactionStatus.DECLINED);
				} else {
					applyStatus(transaction, TransactionStatus.APPROVED);
				}
				applyReceipts(locale, transaction);
				callback.success(transaction);
				return null;
			}		
		});
	}

	@Override
	public void lookupTransaction(final String identifier, final TransactionLookupCallback callback) {
		Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() {
				MockConfiguration mockConfiguration = MockConfigurationImpl.getInstance();
				((MockConfigurationImpl)mockConfiguration).setAmount(MockConfigurationImpl.DEFAULT_AMOUNT);
				// Lookups always describe a fixed EUR charge of the default amount. Only the
				// identifier comes from the caller.
				TransactionParameters parameters = new TransactionParameters.Builder().
						charge(MockConfigurationImpl.DEFAULT_AMOUNT, Currency.EUR).
						subject("mock subject").
						customIdentifier("mockcustomIdentifier").
						build();
				try {
					Thread.sleep(mockConfiguration.getDelayLong());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mockConfiguration.getGatewayBehavior().equals(GatewayBehavior.ERROR_DURING_LOOKUP)) {
					callback.failure(identifier, new DefaultMposError(ErrorType.SERVER_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_LOOKUP"));
				} else {
					// The looked-up identifier is passed as the second argument.
					DefaultTransaction transaction = transactionFactory.createTransaction(parameters, identifier, null);
					ProcessingOptionsContainer processingOptionsContainer = processingOptionsFactory.createProcessingOptionsContainer(MockTransactionProvider.this.mockConfiguration);
					((DefaultProvider)provider).getResourceHandler().setProcessingOptionsContainer(processingOptionsContainer);
					callback.success(identifier, transaction, null);
				}
				return null;
			}		
		});
	}

	@Override
	public void refundReferencedTransaction(final TransactionParameters parameters, final Locale locale, final TransactionRefundCallback callback) {
		Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() {
				MockConfiguration mockConfiguration = MockConfigurationImpl.getInstance();
				try {
					Thread.sleep(mockConfiguration.getDelayLong());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Here DECLINE ends in a failure callback with no transaction, unlike
				// refundTransaction, which returns a declined one.
				if (mockConfiguration.getGatewayBehavior() == GatewayBehavior.DECLINE) {
					callback.failure(new DefaultMposError(ErrorType.TRANSACTION_DECLINED, "Refund was declined"));
				} else {
					DefaultTransaction transaction = transactionFactory.createTransaction(parameters, null, null);
					// The returned transaction takes the referenced identifier, so it stands for
					// the original transaction. The refund itself appears as a nested refund
					// transaction.
					transaction.setIdentifier(parameters.getReferencedTransactionIdentifier());
					((DefaultProvider)provider).getResourceHandler().updateWhitelist(whitelistFactory.createWhitelist(mockConfiguration.getWhitelistBehavior()));
					ProcessingOptionsContainer processingOptionsContainer = processingOptionsFactory.createProcessingOptionsContainer(MockTransactionProvider.this.mockConfiguration);
					((DefaultProvider)provider).getResourceHandler().setProcessingOptionsContainer(processingOptionsContainer);
					applyStatus(transaction, TransactionStatus.APPROVED);
					DefaultRefundTransaction refundTransaction = new DefaultRefundTransaction();
					refundTransaction.setStatus(TransactionStatus.APPROVED);
					// The nested refund always covers the full amount and currency of the
					// transaction.
					refundTransaction.setAmount(transaction.getAmount());
					refundTransaction.setCurrency(transaction.getCurrency());
					refundTransaction.setCode(RefundTransactionCode.REFUND_AFTER_CLEARING);
					refundTransaction.setType(TransactionType.CHARGE);
					// A fresh random identifier keeps each nested refund distinct from the
					// original and from earlier refunds.
					refundTransaction.setIdentifier(UUID.randomUUID().toString());
					
					DefaultRefundDetails refundDetails = new DefaultRefundDetails();
					refundDetails.setRefundDetailsStatus(RefundDetailsStatus.REFUNDED);
					// The transaction is already REFUNDED, so no further refund process is
					// offered.
					refundDetails.setRefundDetailsProcesses(EnumSet.noneOf(RefundDetailsProcess.class));
					refundDetails.setRefundTransactions(Collections.singletonList(refundTransaction));

					transaction.setRefundDetails(refundDetails);
					
					applyReceipts(locale, transaction);
					callback.success(transaction);
				}
				return null;
			}		
		});
	}

}
