/*
 * Runs a card payment as a chain of fragments. start runs the subclass's internalStart on a
 * background task, and the steps then go through execute (3_1), accessory authorization (3_2),
 * signature (4), customer identification (5) and finalize (6). Each step replaces
 * mWorkflowFragment with a new fragment, and that fragment's callback picks the next step or the
 * abort, error or decline path. Results reach the EmvTransactionListener through the return*
 * helpers. mState decides whether the integrator may still abort, and a bus event is posted
 * whenever that abortability flips.
 */
package io.mpos.quickchip;

import bolts.Continuation;
import bolts.Task;

import io.mpos.errors.util.ServerErrorClassifier;
import io.mpos.transactions.abort.ProcessingOptionsContainer;
import io.mpos.transactions.abort.ProcessingOptions.CardholderVerificationMethod;
import io.mpos.workflow.AbstractWorkflow;
import io.mpos.workflow.Workflow;
import io.mpos.workflow.card.FallbackReason;
import io.mpos.transaction.workflow.AbortWorkflow;
import io.mpos.transaction.workflow.AwaitCompletionWorkflow;
import io.mpos.transaction.workflow.CardAbortWorkflow;
import io.mpos.transaction.workflow.CardOperation;
import io.mpos.transaction.workflow.CustomerIdentificationFragment;
import io.mpos.transaction.workflow.ErrorWorkflow;
import io.mpos.transaction.workflow.ExecuteFragment;
import io.mpos.transaction.workflow.FinalizeFragment;
import io.mpos.transaction.workflow.OnlineAuthorizationWorkflow;
import io.mpos.transaction.workflow.SignatureWorkflow;
import io.mpos.internal.workflow.abort.AbortListener;
import io.mpos.internal.transaction.listener.BooleanResultListener;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.concurrent.ConcurrentHelper;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.TransactionStateChangedBusEvent;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Subclasses supply internalStart and call the protected steps and error paths from it; state
 * changes must go through updateInternalWorkflowState so the abortability event is posted.
 */
public abstract class AbstractPaymentWorkflow extends AbstractWorkflow implements Workflow {

	private static final String TAG = "PaymentWorkflow";
	protected static final long TRANSACTION_APPROVED_PROMPT_AWAIT_TIMEOUT = 2000;


	/**
	 * Starts in PREPAYMENT, the only state in which canBeAborted returns true.
	 */
	private PaymentWorkflowState mState = PaymentWorkflowState.PREPAYMENT;
	WorkflowState mStateDetails = WorkflowState.UNKNOWN;

	protected DefaultTransaction mTransaction;
	protected EmvTransactionListener mTransactionListener;
	/**
	 * The fragment currently running; each step overwrites it, and continueWithAction, abort and
	 * the disconnect path act on whichever one is current.
	 */
	protected CardOperation mWorkflowFragment;
    /**
     * Set by abort; returnAbortFailure tolerates null but returnAbortSuccess does not check it.
     */
    protected AbortListener mAbortListener;
	protected ProcessingOptionsContainer mProcessingOptionsContainer;

	public AbstractPaymentWorkflow(DefaultProvider provider, DefaultTransaction transaction) {
		super(provider);

		if (transaction == null) {
			throw new IllegalArgumentException("The transaction must not be null");
		}

		if (provider == null) {
			throw new IllegalArgumentException("The provider must not be null");
		}


		mTransaction = transaction;

		// Read once at construction; applyServerBasedCvmRequirement instead fetches the container
		// again through the transaction's provider.
		mProcessingOptionsContainer = provider.getResourceHandler().getProcessingOptionsContainer();
	}

	/**
	 * Called from start on a background task; an exception thrown here is reported to the listener
	 * as a transaction failure.
	 */
	protected abstract void internalStart();

	@Override
	public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
		// The response goes to the accessory's interaction and display modules first, then to the
		// running fragment if there is one.
		internalDistributeToModules(action, response);

		if (mWorkflowFragment != null) {
			mWorkflowFragment.continueWithAction(action, response);
		}
	}

	private void internalDistributeToModules(TransactionAction action, TransactionActionResponse response) {
		// Requires the transaction to have an accessory with both modules present.
		PaymentAccessory accessory = mTransaction.getAccessory();

		accessory.getInteractionModule().continueWithAction(action, response);

		accessory.getDisplayModule().continueWithAction(action, response);
	}

	@Override
	public void requestAction(TransactionAction action, TransactionActionSupport support) {
		// Unlike the return* helpers this does not check the listener, so it needs start to have
		// run first.
		mTransactionListener.onTransactionActionRequired(mTransaction, action, support);
	}


	/**
	 * Guarded by the ABORT state, so a second call is a no-op. The abort fragment's success
	 * reports the transaction's stored error as a failure, and its failure escalates to
	 * errorTransaction.
	 */
	protected void abortTransaction() {
		if (getState() != PaymentWorkflowState.ABORT) {
			updateInternalWorkflowState(PaymentWorkflowState.ABORT);
			// A status that is already ABORTED keeps its code, so the code chosen by
			// abortTransaction(code) survives instead of being overwritten with shopper-aborted.
			if (mTransaction.getStatus() != TransactionStatus.ABORTED) {
				mTransaction.setStatus(TransactionStatus.ABORTED);
				mTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
			}

			mWorkflowFragment = getFragmentFactory().createAbortFragment(mTransaction, mProvider, new WorkflowCallback() {
				@Override
				public void success() {
					returnFailure(mTransaction.getError());
				}

				@Override
				public void failure(MposError error) {
					errorTransaction();
				}
			});

			mWorkflowFragment.execute();
		}
	}

	@Override
	public boolean canBeAborted() {
		return getState() == PaymentWorkflowState.PREPAYMENT;
	}

	/**
	 * Sets status and code before delegating, so the inner check sees ABORTED and leaves this code
	 * in place; for example, ABORTED_MERCHANT_ABORTED is kept.
	 */
	protected void abortTransaction(TransactionStatusDetailsCodes code) {
		if (getState() != PaymentWorkflowState.ABORT) {
			mTransaction.setStatus(TransactionStatus.ABORTED);
			mTransaction.getStatusDetails().setCode(code);

			abortTransaction();
		}
	}

	/**
	 * Has no state guard. The default terminal-error code is applied only if the status is not
	 * already ERROR, which lets errorTransaction(code) keep its own code.
	 */
	protected void errorTransaction() {
		if (mTransaction.getStatus() != TransactionStatus.ERROR) {
			mTransaction.setStatus(TransactionStatus.ERROR);
			mTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
		}

		mWorkflowFragment = new ErrorWorkflow(mTransaction, mProvider, this, new WorkflowCallback() {

			@Override
			public void failure(MposError error) {
				// On a server failure the status becomes INCONCLUSIVE instead of ERROR, and the
				// fragment's error replaces the stored one before it is reported.
				if(ServerErrorClassifier.isServerFailure(error)) {
					mTransaction.setStatus(TransactionStatus.INCONCLUSIVE);
				}

				mTransaction.setError(error);

                returnFailure(mTransaction.getError());
			}

			@Override
			public void success() {
                // Both outcomes of the error fragment end in a failure report to the listener.
                returnFailure(mTransaction.getError());
			}

		});

		mWorkflowFragment.execute();
	}

	protected void errorTransaction(TransactionStatusDetailsCodes code) {
        mTransaction.setStatus(TransactionStatus.ERROR);
        mTransaction.getStatusDetails().setCode(code);
		errorTransaction();
	}

	/**
	 * Marks the transaction DECLINED unless it already is, then runs the factory's finalize
	 * fragment. A failure there is mapped to a server error code and escalated to
	 * errorTransaction, while a decline reports the stored error.
	 */
	protected void voidTransaction() {
		if (mTransaction.getStatus() != TransactionStatus.DECLINED) {
			mTransaction.setStatus(TransactionStatus.DECLINED);
			mTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
		}

		mWorkflowFragment = getFragmentFactory().createFinalizeFragment(mTransaction, mProvider, this, new WorkflowCallback() {

			@Override
			public void failure(MposError error) {
				errorTransaction(getStatusDetailsCodeForServerError(error, mTransaction));
			}

			@Override
			public void decline() {
                returnFailure(mTransaction.getError());
			}

		});

		mWorkflowFragment.execute();
	}

	/**
	 * Sets status and code first, so the inner method's check keeps this code.
	 */
	protected void voidTransaction(TransactionStatusDetailsCodes code) {
        mTransaction.setStatus(TransactionStatus.DECLINED);
        mTransaction.getStatusDetails().setCode(code);
		voidTransaction();
	}

	protected void step3_1_execute() {
		// Leaving PREPAYMENT makes canBeAborted false, so this posts a state-changed event.
		updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);

		mWorkflowFragment = new ExecuteFragment(mTransaction, mProvider, this, new WorkflowCallback() {
			@Override
			public void approved() {
				// Approved, pending and declined results all go to the accessory with online set
				// to true; only unableToGoOnline passes false.
				step3_2_executeOnAccessory(true);
			}

			@Override
			public void pending() {
				step3_2_executeOnAccessory(true);
			}

			@Override
			public void replaced(DefaultTransaction replacingTransaction, DefaultTransaction replacedTransaction) {
			}

			@Override
			public void unableToGoOnline(MposError transactionError) {
				step3_2_executeOnAccessory(false);
			}

			@Override
			public void decline() {
				step3_2_executeOnAccessory(true);
			}

			@Override
			public void failure(MposError error) {
				errorTransaction(getStatusDetailsCodeForServerError(error, mTransaction));
			}
		});

		mWorkflowFragment.execute();
	}

	protected void step3_2_executeOnAccessory(final boolean online) {
		// Stored inverted; for example, online=false sets unableToGoOnline to true.
		mTransaction.setUnableToGoOnline(!online);
		mWorkflowFragment = new OnlineAuthorizationWorkflow(mTransaction, online, mProvider, this, new WorkflowCallback() {
			@Override
			public void failure(MposError error) {
				// Any accessory failure is recorded as a terminal error, without server-error
				// mapping.
				errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
			}

			@Override
			public void success() {
			}
		});

		mWorkflowFragment.execute();
	}

	protected void step4_signature() {
		updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

		// Runs before the signature check, so the payment details already carry any server-forced
		// CVM when the requirement is checked.
		applyServerBasedCvmRequirement();

		if(!TransactionRequirements.requiresSignature(mTransaction)) {
			step5_identification();
		}
		else {
			mWorkflowFragment = new SignatureWorkflow(mTransaction, mProvider, this, new BooleanResultListener() {

				@Override
				public void success(boolean verified) {
					if (verified) {
						Log.d(TAG, "signature verified, we continue now");
						step5_identification();
					} else {
						Log.d(TAG, "signature was NOT verified, aborting now");
						// The error is stored first because abortTransaction's success path
						// reports mTransaction.getError().
						mTransaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant"));
						abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
					}
				}

			}, new WorkflowCallback() {

				@Override
				public void failure(MposError error) {
					// A failing signature fragment declines the transaction with the default
					// decline code.
					voidTransaction();
				}

			});

			mWorkflowFragment.execute();
		}

	}

	private void step5_identification() {
		// Same state as step 4, so no bus event is posted here.
		updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

		if(!TransactionRequirements.isCustomerIdentificationRequired(mTransaction)) {
			step6_finalize();
		}
		else {
			mWorkflowFragment = new CustomerIdentificationFragment(mTransaction, mProvider, this, new BooleanResultListener() {

				@Override
				public void success(boolean verified) {
					if (verified) {
						step6_finalize();
					} else {
						// A failed identification declines the transaction with the
						// card-or-terminal code instead of aborting it.
						voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
					}
				}

			}, new WorkflowCallback() {

				@Override
				public void failure(MposError error) {
					voidTransaction();
				}

			});

			mWorkflowFragment.execute();
		}
	}

	protected void step6_finalize() {
		updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

		// Last step: approval is the only path in this class that calls returnSuccess.
		mWorkflowFragment = new FinalizeFragment(mTransaction, mProvider, this, new WorkflowCallback() {
			@Override
			public void approved() {
				returnSuccess();
			}

			@Override
			public void decline() {
                returnFailure(mTransaction.getError());
			}

			@Override
			public void failure(MposError error) {
				// Server failures are mapped to a specific code; for example, SERVER_TIMEOUT
				// becomes ERROR_SERVER_TIMEOUT before errorTransaction runs.
				errorTransaction(getStatusDetailsCodeForServerError(error, mTransaction));
			}

		});

		mWorkflowFragment.execute();
	}

	public PaymentWorkflowState getState() {
		return mState;
	}

	public void updateInternalWorkflowState(PaymentWorkflowState newState) {
		// Abortability is sampled before and after the change, and the event is posted only when
		// it flips. PREPAYMENT to IN_PAYMENT posts (true to false), while IN_PAYMENT to
		// POST_PAYMENT does not.
		final boolean oldAbortableState = canBeAborted();
		mState = newState;

		if (oldAbortableState != canBeAborted()) {
			BusProvider.getInstance().post(new TransactionStateChangedBusEvent(mTransaction, mTransaction.getState(), canBeAborted()));
		}
	}

	@Override
	public void start(EmvTransactionListener transactionListener) {
		// The listener is stored before the task starts, so results produced inside internalStart
		// can be reported.
		mTransactionListener = transactionListener;

		Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() {
				internalStart();
				return null;
			}

		}).continueWith(new Continuation<Object, Object>() {
			@Override
			public Object then(Task<Object> task) {
				// A cancelled or faulted task is reported as a failure wrapping the task's error.
				// If that report itself throws, the original error is rethrown on the main thread.
				if (task.isCancelled() || task.isFaulted()) {
					try {
						returnFailure(new DefaultMposError(task.getError()));
					} catch (Exception e) {
						ConcurrentHelper.throwUncaughtExceptionOnMainThread(task.getError());
					}
				}
				return null;
			}
		});
	}


	/**
	 * These helpers silently drop results when start has not set a listener.
	 */
	protected void returnSuccess() {
		if (mTransactionListener != null) {
			mTransactionListener.onTransactionApproved(mTransaction);
		}
	}

	protected void returnFailure(MposError error) {
		if (mTransactionListener != null) {
			mTransactionListener.onTransactionFailure(mTransaction, error);
		}
	}

	protected void returnFallback(FallbackReason fallbackReason) {
		if (mTransactionListener != null) {
			mTransactionListener.onTransactionFallback(mTransaction, fallbackReason);
		}
	}

	protected void returnAlternativeCardPresented(PaymentDetails paymentDetails) {
		if (mTransactionListener != null) {
			mTransactionListener.onTransactionAlternativeCardPresented(paymentDetails);
		}
	}

	protected void returnStartOver() {
		if (mTransactionListener != null) {
			mTransactionListener.onTransactionStartOver(mTransaction);
		}
	}

	protected String createAmountString() {
		// Stays blank when the accessory requires amount confirmation. Otherwise it is the amount
		// formatted with its currency symbol in the provider's locale.
		String amountString = ""; // default amount is blank

		PaymentAccessory paymentAccessory = mTransaction.getAccessory();
		if (!paymentAccessory.amountConfirmationRequired()) {
			Locale locale = mProvider.getLocale();
			CurrencyWrapper currencyW = new CurrencyWrapper(mTransaction.getCurrency(), locale);
			amountString = currencyW.formatAmountWithSymbol(mTransaction.getAmount());
		}
		return amountString;
	}

	protected void applyServerBasedCvmRequirement() {
		ProcessingOptionsContainer processingOptions = ((DefaultProvider) mTransaction.getProvider()).getResourceHandler().getProcessingOptionsContainer();
		DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) mTransaction.getPaymentDetails();
		// When the server keeps the default CVM for this scheme and source, the payment details
		// are left unchanged.
		if(processingOptions.usesDefaultCvm(paymentDetails.getScheme(), paymentDetails.getSource())) {
			Log.t(TAG, "Server requires DEFAULT CVM for scheme " + paymentDetails.getScheme() + " using source " + paymentDetails.getSource());
		}
		else {
			final CardholderVerificationMethod cvm = processingOptions.getOptions(paymentDetails.getScheme(), paymentDetails.getSource()).getCardholderVerificationMethod();
			Log.t(TAG, "Server forces " + cvm + " as CVM for scheme " + paymentDetails.getScheme() + " using source " + paymentDetails.getSource());
			// Maps the forced method: NONE to NONE, PIN to PIN_ONLINE and SIGNATURE to SIGNATURE.
			// DEFAULT is only logged and changes nothing.
			switch (cvm) {
				case NONE:
					paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
					break;
				case PIN:
					paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);
					break;
				case SIGNATURE:
					paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
					break;
				case DEFAULT:
					Log.t(TAG, "cannot force CVM to " + cvm + ", using DEFAULT one for now");
					break;
			}
		}
	}

	protected void handleEmvError(AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
		// With fallback allowed, the payment details are flagged for fallback with a reason
		// derived from the EMV error, and magstripe fallback is reported. Any other status clears
		// the flag, sets the reason to UNKNOWN and reports the card as not supported.
		if (fallbackStatus == AbstractCardProcessingModule.FallbackStatus.ALLOWED) {
			((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setFallback(true);

			PaymentDetailsFallbackReason fallbackReason = fallbackReasonForEmvError(emvErrorType);
			((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setFallbackReason(fallbackReason);

			returnFallback(FallbackReason.MAGSTRIPE_FALLBACK_ALLOWED_REQUIRES_INDICATOR);
		}
		else {
			((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setFallback(false);
			((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setFallbackReason(PaymentDetailsFallbackReason.UNKNOWN);
			returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
		}
	}

	protected PaymentDetailsFallbackReason fallbackReasonForEmvError(AbstractCardProcessingModule.EmvErrorType emvErrorType) {
		// Default for every type, including ones not listed below; only CARD_NOT_SUPPORTED changes
		// it.
		PaymentDetailsFallbackReason fallbackReason = PaymentDetailsFallbackReason.CARD_ERROR;
		switch(emvErrorType) {
			case CARD_ICC_ERROR:
			case CARD_NOT_RESPONDING:
			case INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED:
			case INTERFACE_SWITCH_TO_ICC_REQUIRED:
			case UNKNOWN:
				fallbackReason = PaymentDetailsFallbackReason.CARD_ERROR;
				break;

			case CARD_NOT_SUPPORTED:
				// For example, CARD_NOT_SUPPORTED gives CARD_NO_MATCHING_APPLICATION, while
				// CARD_NOT_RESPONDING stays CARD_ERROR.
				fallbackReason = PaymentDetailsFallbackReason.CARD_NO_MATCHING_APPLICATION;
				break;

		}

		return fallbackReason;
	}

	protected TransactionStatusDetailsCodes getStatusDetailsCodeForServerError(MposError mposError, Transaction transaction) {
		// Starts from the transaction's current code, so error types that only break keep that
		// code unchanged.
		TransactionStatusDetailsCodes code = transaction.getStatusDetails().getCode();

		switch (mposError.getErrorType()) {
			case SERVER_UNAVAILABLE:
				code = TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE;
				break;

			case SERVER_TIMEOUT:
				code = TransactionStatusDetailsCodes.ERROR_SERVER_TIMEOUT;
				break;

			case SERVER_AUTHENTICATION_FAILED:
				code = TransactionStatusDetailsCodes.ERROR_SERVER_AUTHENTICATION_FAILED;
				break;

			case SERVER_PINNING_WITH_REMOTE_FAILED:
				code = TransactionStatusDetailsCodes.ERROR_SERVER_PINNING_FAILED;
				break;

			// Both invalid-response and generic server errors collapse to the same
			// invalid-response code.
			case SERVER_INVALID_RESPONSE:
			case SERVER_ERROR:
				code = TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE;
				break;

			// Every case from here down leaves the current code in place; for example,
			// ACCESSORY_BUSY on a code of ERROR_TERMINAL_ERROR returns ERROR_TERMINAL_ERROR.
			case SERVER_UNKNOWN_USERNAME:
				break;

			case ACCESSORY_NOT_FOUND:
				break;

			case ACCESSORY_NOT_CONNECTED:
				break;

			case ACCESSORY_BUSY:
				break;

			case ACCESSORY_ERROR:
				break;

			case ACCESSORY_TAMPERED:
				break;

			case TRANSACTION_SESSION_NOT_FOUND:
				break;

			case TRANSACTION_REFERENCE_NOT_FOUND:
				break;

			case TRANSACTION_INVALID:
				break;

			case TRANSACTION_BUSY:
				break;

			case TRANSACTION_DECLINED:
				break;

			case TRANSACTION_ABORTED:
				break;

			case TRANSACTION_ERROR:
				break;

			case SDK_RESOURCES_NOT_FOUND:
				break;

			case INTERNAL_INCONSISTENCY:
				break;
		}

		return code;
	}

    protected void returnAbortFailure(MposError error) {
        if (mAbortListener != null) {
            mAbortListener.failure(error);
        }
    }

    protected void returnAbortSuccess() {
        mAbortListener.success();
    }

    /** @inheritDoc */
    @Override
    public void abortAsResultOfAccessoryDisconnect() {
        // Enters ABORT from any state, unlike abort(), then stops the running fragment before
        // starting the card abort.
        updateInternalWorkflowState(PaymentWorkflowState.ABORT);

        if (mWorkflowFragment != null) {
            mWorkflowFragment.abort();
        }

        internalAbortTransactionAsResultOfAccessoryDisconnect();
    }

    @Override
    public void abort(final AbortListener abortListener) {
        // Stored before the state check, so a rejection still reaches this listener.
        mAbortListener = abortListener;

        // Only PREPAYMENT may proceed; every other state, including ABORT, is answered with
        // TRANSACTION_NO_LONGER_ABORTABLE.
        if (getState() != PaymentWorkflowState.PREPAYMENT) {
            returnAbortFailure(new DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE));
            return;
        }
        else if(getState() == PaymentWorkflowState.ABORT){
            returnAbortFailure(new DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE));
            return;
        }

        // The state is set before the fragment is stopped, so canBeAborted is already false and
        // the event is posted before any fragment reacts.
        updateInternalWorkflowState(PaymentWorkflowState.ABORT);

        if (mWorkflowFragment != null) {
            mWorkflowFragment.abort();
        }

        PaymentAccessory paymentAccessory = mTransaction.getAccessory();
        // Accessory modules are told to abort before the device-then-gateway sequence starts.
        paymentAccessory.modulesShouldAbort();
        internalAbortTransactionTriggeredByIntegrator();
    }

    protected void internalAbortTransactionTriggeredByIntegrator_onDevice() {
        Log.d(TAG, "aborting on device");
        // Waits for the device to finish. Both outcomes continue to the gateway abort, so it runs
        // even when device completion fails.
        mWorkflowFragment = new AwaitCompletionWorkflow(mTransaction, mProvider, new WorkflowCallback() {

            @Override
            public void failure(MposError error) {
                internalAbortTransactionTriggeredByIntegrator_atGateway();
            }

            @Override
            public void success() {
                internalAbortTransactionTriggeredByIntegrator_atGateway();
            }

        });

        mWorkflowFragment.execute();
    }

    public void internalAbortTransactionTriggeredByIntegrator_atGateway() {
        Log.d(TAG, "aborting at gateway");
        // Overwrites whatever status the transaction had with merchant-aborted before contacting
        // the gateway.
        mTransaction.setStatus(TransactionStatus.ABORTED);
        mTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);

        mWorkflowFragment = new AbortWorkflow(mTransaction, mProvider, new WorkflowCallback() {

            @Override
            public void failure(MposError error) {
                // On failure the transaction goes through errorTransaction and the abort listener
                // receives the gateway's error.
                errorTransaction();
                returnAbortFailure(error);
            }

            @Override
            public void success() {
                // The transaction listener hears about the abort before the abort listener is told
                // it succeeded.
                returnFailure(new DefaultMposError(ErrorType.TRANSACTION_ABORTED));
                returnAbortSuccess();
            }

        });

        mWorkflowFragment.execute();
    }

    public void internalAbortTransactionTriggeredByIntegrator() {
        // Integrator aborts always start on the device and continue at the gateway.
        internalAbortTransactionTriggeredByIntegrator_onDevice();
    }

    public void internalAbortTransactionAsResultOfAccessoryDisconnect() {
        Log.d(TAG, "aborting because of disconnect");
        // A disconnect is recorded as a terminal error, not an abort, before the card abort runs.
        mTransaction.setStatus(TransactionStatus.ERROR);
        mTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);

        mWorkflowFragment = new CardAbortWorkflow(mTransaction, mProvider, new WorkflowCallback() {
            @Override
            public void failure(MposError error) {
                // Both card-abort outcomes report the same accessory-disconnected error, so the
                // listener cannot tell them apart.
                returnFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected"));
            }

            @Override
            public void success() {
                returnFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected"));
            }
        });

        mWorkflowFragment.execute();
    }
}
