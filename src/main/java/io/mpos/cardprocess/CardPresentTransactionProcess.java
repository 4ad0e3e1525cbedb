/*
 * Runs a card-present payment from start to completion. start() connects to the accessory, runs
 * the configured preparation steps, then either registers a new transaction or looks one up by
 * session identifier, updates the accessory and starts the transaction on the provider. The
 * provider reports progress through the listener interfaces, which this object registers on itself
 * when it is constructed. Transaction states are mapped onto process details held in a
 * ProcessStateHolder, which notifies the app's listener. Terminal outcomes go through
 * disconnectAndFinish or finish, which report the result, end profiling and unregister the
 * listeners. An abort request sets a flag and cancels whatever stage is active, and each later
 * stage checks that flag before it continues.
 */
package io.mpos.cardprocess;

import android.graphics.Bitmap;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.displayupdate.DefaultDisplayUpdateSupportFactory;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.process.core.ProcessStateHolder;
import io.mpos.process.steps.ProcessStepContext;
import io.mpos.process.steps.ProcessStepRunner;
import io.mpos.process.steps.StepCallbacks;
import io.mpos.process.steps.StepScheduler;
import io.mpos.errors.util.DisplayTextEncoder;
import io.mpos.errors.util.ImageBytesConverter;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.ProviderWithServerSubsystem;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.actionsupport.DefaultTransactionActionSupportFactory;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryUpdateListener;
import io.mpos.transactionprovider.BaseTransactionProcessListener;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.ApplicationSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.parameters.DefaultTransactionParameters;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Default implementation of a {@link StartableTransactionProcess} which is
 * performing a card payment.
 */
public class CardPresentTransactionProcess implements AccessoryComponentListener, ProviderComponentListener,
		TransactionListener, TransactionLookupWithSessionIdentifierListener, TransactionRegisterListener, StartableTransactionProcess {

	/**
	 * Must be non-null, or initialize throws. It is the target of every listener registration and
	 * of every transaction call made here.
	 */
	protected ProviderWithServerSubsystem mProvider;
	protected AccessoryParameters mAccessoryParameters;
	/**
	 * Holds a DefaultTransactionParameters copy when parameters were given, and stays null
	 * otherwise. The registration path and finish read its type to decide the refund prompt flag.
	 */
	protected TransactionParameters mTransactionParameters;
	protected TransactionProcessParameters mProcessParameters;
	/**
	 * When non-null, the process looks up an existing transaction instead of registering a new
	 * one. Lookup callbacks are ignored unless they carry this same identifier.
	 */
	protected String mSessionIdentifier;

	/**
	 * Set only when the accessory connect completes without abort or reported error. resetState
	 * clears it.
	 */
	protected Accessory mAccessory;
	/**
	 * Set on registration or lookup success. The abort callbacks compare against it, and the
	 * continue methods act on it.
	 */
	protected Transaction mTransaction;

	/* Profiler to measure the performance of the card payment */
	protected Profiler mProfiler = Profiler.getInstance();

	/**
	 * Updated by updateAbortable from each non-null transaction state. It starts true, so an abort
	 * is accepted before any transaction state has arrived.
	 */
	private boolean mIsAbortable = true;
	/**
	 * Set once by requestAbort and never cleared. runPreparationSteps,
	 * registerOrLookupTransaction, onTransactionRegisterSuccess and updateAccessory each check it
	 * and abort instead of going on.
	 */
	private boolean mIsAbortionRequested = false;
	/**
	 * Keeps abortProcess to a single effective run, however many stages observe the abort flag.
	 */
	private boolean mIsFinished = false;
	/**
	 * Set when a disconnect is issued and never reset, so later calls to disconnectAndFinish only
	 * log.
	 */
	private boolean mIsDisconnecting = false;

	private DefaultAccessoryModule mAccessoryModule;
	protected EventDispatcher mEventDispatcher;
	protected ProcessStateHolder mProcessState;
	protected TransactionProcessListener mListener;
	/**
	 * Created only in runPreparationSteps. requestAbort cancels it while the process state is
	 * PREPARING.
	 */
	private ProcessStepRunner mSteps;
	private ProcessTracker mProcessTracker;

	/**
	 * Handle kept so requestAbort can cancel an accessory connect that is still running.
	 */
	private AccessoryProcess mCurrentConnectProcessProcess;
	/**
	 * Handle kept so requestAbort can cancel an accessory update while the details show
	 * CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE.
	 */
	private AccessoryProcess mCurrentUpdateProcess;

	public CardPresentTransactionProcess(ProviderWithServerSubsystem provider, DefaultAccessoryModule accessoryModule,
			ProcessTracker processTracker, TransactionParameters transactionParameters,
			AccessoryParameters accessoryParameters, TransactionProcessParameters processParameters,
			TransactionProcessListener listener, String sessionIdentifier) {

		this.initialize(provider, accessoryModule, processTracker, transactionParameters, accessoryParameters, processParameters,
				listener, sessionIdentifier);
	}

	private void initialize(ProviderWithServerSubsystem provider, DefaultAccessoryModule accessoryModule,
			ProcessTracker processTracker, TransactionParameters transactionParameters,
			AccessoryParameters accessoryParameters, TransactionProcessParameters processParameters,
			TransactionProcessListener listener, String sessionIdentifier) {

		mAccessoryModule = accessoryModule;
		mProcessTracker = processTracker;
		mListener = listener;
		mSessionIdentifier = sessionIdentifier;

		// Null process parameters are replaced by a builder default, so
		// mProcessParameters.getSteps() can be read later without a null check.
		if (processParameters != null) {
			mProcessParameters = processParameters;
		} else {
			mProcessParameters = new TransactionProcessParameters.Builder().build();
		}


		mProvider = provider;
		// The listener, session and process-parameter fields are already assigned before this
		// check throws.
		if (mProvider == null) {
			throw new IllegalStateException(
					"no provider to work with. You have to create a TransactionProvider first.");
		}

		// The provider must be a DefaultProvider; any other implementation fails this cast with a
		// ClassCastException.
		mEventDispatcher = ((DefaultProvider) mProvider).getPlatformToolkit().getEventDispatcher();

		if (transactionParameters != null) {
			// Wraps the caller's parameters in a new DefaultTransactionParameters instead of
			// keeping their reference.
			mTransactionParameters = new DefaultTransactionParameters(transactionParameters);
		}
		if (accessoryParameters != null) {
			mAccessoryParameters = accessoryParameters;
		}

		// Listeners are attached here, not in start(), so provider events reach this object from
		// construction on. They are removed only in resetState, which finish calls.
		registerListeners();

		// The holder dispatches state updates to the listener through the event dispatcher. The
		// process starts in INITIALIZED with no refund prompt.
		mProcessState = new ProcessStateHolder("CardPresentTransactionProcess", this, mEventDispatcher, listener);
		mProcessState.setStateDetailsWithPrompt(TransactionProcessDetailsStateDetails.INITIALIZED, false);
	}

	/**
	 * A null reason selects the provider overload without a reason. The outcome comes back through
	 * onTransactionAbortSuccess or onTransactionAbortFailure, both of which end in
	 * disconnectAndFinish.
	 */
	private void abortProvider(AbortReason reason) {
		if (reason == null) {
			mProvider.abortTransaction(mTransaction);
		} else {
			mProvider.abortTransaction(mTransaction, reason);
		}
	}

	/**
	 * Allows aborts only while the flow is idle, waiting for a card, or waiting on a merchant or
	 * customer action. While the card is read, a PIN is entered, or the transaction executes,
	 * completes or has ended, aborts are refused. A state not listed leaves the flag unchanged.
	 */
	private void updateAbortable(TransactionState state) {
		switch (state) {
		case AWAITING_SIGNATURE:
		case AWAITING_IDENTIFICATION:
		case AWAITING_CREDIT_DEBIT_SELECTION:
		case AWAITING_APPLICATION_SELECTION:
		case IDLE:
		case AWAITING_CARD:
			mIsAbortable = true;
			break;
		case UNKNOWN:
		case AWAITING_CARD_REMOVAL:
		case AWAITING_CARD_IDENTIFICATION:
		case AWAITING_AMOUNT_CONFIRMATION:
		case AWAITING_PIN:
		case AWAITING_EXECUTION:
		case AWAITING_COMPLETION:
		case ENDED:
			mIsAbortable = false;
			break;
		}
	}

	/**
	 * Listener callbacks go through the platform event dispatcher rather than being called
	 * directly on the provider's callback thread.
	 */
	private void fire(Runnable r) {
		mEventDispatcher.fire(r);
	}

	/* Marks the process as aborted and finishes it, disconnecting from the accessory if requested */
	private void abortProcess(boolean withDisconnect) {
		// Later calls after the first do nothing, so ABORTED is reported once and finish runs at
		// most once through this path.
		if(!mIsFinished) {
			mIsFinished = true;
			mProcessState.updateState(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED);
			if(withDisconnect) {
				disconnectAndFinish();
			} else {
				finish();
			}
		}
	}

	/**
	 * Runs after a successful accessory connect. Step success continues to
	 * registerOrLookupTransaction. Step failure records the error without a refund prompt and then
	 * disconnects.
	 */
	private void runPreparationSteps() {
		if (mIsAbortionRequested){
			abortProcess(true);
		} else {
			mSteps = new ProcessStepRunner(new StepScheduler(), new StepCallbacks() {
				@Override
				public void onStepsCompleted() {
					registerOrLookupTransaction();
				}

				@Override
				public void onStepsFailed(MposError error) {
					mProcessState.fail(error, false, false);
					disconnectAndFinish();
				}
			}, new ProcessStepContext() {
				@Override
				public String getSessionIdentifier() {
					return mSessionIdentifier;
				}

				@Override
				public void updateStepDetails(TransactionProcessDetailsStateDetails details) {
					mProcessState.setStateDetailsWithPrompt(details,false);
				}

				@Override
				public TransactionParameters getTransactionParameters() {
					return mTransactionParameters;
				}

				@Override
				public Accessory getAccessory() {
					return mAccessory;
				}
			});
			// The step list comes from the process parameters. With the builder default, whatever
			// steps it yields are run.
			mSteps.start(mProcessParameters.getSteps());
		}
	}

	/**
	 * If a session identifier is present, the existing transaction is queried and the result
	 * arrives in onTransactionLookupWithSessionIdentifier*. Otherwise the parameters are
	 * registered and the result arrives in onTransactionRegister*.
	 */
	private void registerOrLookupTransaction() {
		if (mIsAbortionRequested) {
			abortProcess(true);
		} else {
			if (mSessionIdentifier != null) {
				mProcessState.setStateDetailsWithPrompt(TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_QUERYING,false);
				mProvider.lookupTransactionWithSessionIdentifier(mSessionIdentifier);
			} else {

				// The prompt flag is true only for REFUND. For example, a CHARGE registration
				// shows INITIALIZING_TRANSACTION_REGISTERING with the flag false.
				boolean isPrompt = mTransactionParameters.getType() == TransactionType.REFUND;
				mProcessState.setStateDetailsWithPrompt(TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_REGISTERING,isPrompt);
				mProvider.registerTransaction(mTransactionParameters);
			}
		}
	}

	/**
	 * The connect completes in one of three ways. ABORTED aborts without disconnecting, because
	 * nothing is connected yet. FAILED with an error records it and finishes. Anything else,
	 * including FAILED without an error, is treated as a successful connect.
	 */
	private void connectAccessory() {
		mCurrentConnectProcessProcess = mAccessoryModule.connectToAccessory(mAccessoryParameters, new AccessoryConnectListener() {
			@Override
			public void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
				// Only the retry detail is forwarded, as waiting for the reader along with the
				// module's information text. Other connect details do not change the process
				// state.
				switch (details.getStateDetails()) {
				case CONNECTING_TO_ACCESSORY_RETRYING:
					mProcessState.setStateDetailsWithInformation(
							TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_READER,
							details.getInformation());
					break;
				}
			}

			@Override
			public void onCompleted(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
				if (details.getState() == AccessoryProcessDetailsState.ABORTED) {
					Log.d("CardPresentTransactionProcess", "accessory connect cancelled");
					abortProcess(false);
				} else if (details.getState() == AccessoryProcessDetailsState.FAILED && (details.getError() != null)) {
					MposError error = details.getError();
					Log.i("CardPresentTransactionProcess", "acc connect failure=" + details.getError());
					mProcessState.fail(error,false,false);
					finish(); //don't try to disconnect
				} else {
					Log.i("CardPresentTransactionProcess", "acc connect");
					mAccessory = accessory;
					runPreparationSteps();
				}
			}
		});
	}

	/**
	 * Requires mTransaction and mAccessory to be set. Approval, decline, failure and state changes
	 * then come back through the TransactionListener callbacks below.
	 */
	private void startTransaction() {
		mProcessState.setStateDetailsWithPrompt(TransactionProcessDetailsStateDetails.PROCESSING,mTransaction.getType().isRefund());
		mProvider.startTransaction(mTransaction, mAccessory);
	}

	/**
	 * There are three outcomes. If a disconnect is already running, it only logs. With keep-alive
	 * set and the accessory not in CONNECTED_BUT_UNAVAILABLE, it finishes and leaves the accessory
	 * connected. Otherwise it disconnects and finishes after the disconnect completes, whether or
	 * not that disconnect reported an error.
	 */
	private void disconnectAndFinish() {
		if(mIsDisconnecting) {
			Log.d("CardPresentTransactionProcess", "Disconnect is ongoing");
		} else if (mAccessoryParameters.isKeepAlive() && mAccessory.getConnectionState() != AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE) {
			Log.i("CardPresentTransactionProcess", "accessory params indicate keep alive");
			finish();
		} else {
			// The flag is set before the module call, so a second terminal callback arriving
			// during the disconnect cannot start another one.
			mIsDisconnecting = true;
			mAccessoryModule.disconnectFromAccessory(mAccessory, new AccessoryDisconnectListener2() {
				@Override
				public void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
				}

				@Override
				public void onCompleted(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
					if (details.getError() != null) {
						Log.i("CardPresentTransactionProcess", "accessory disconnect failure: " + details.getError());
					} else {
						Log.i("CardPresentTransactionProcess", "accessory disconnect success");
					}
					finish();
				}
			});
		}
	}

	/**
	 * Runs once a transaction exists. An aborted update goes through the provider abort without a
	 * reason. A failed update records the error and aborts with a reason. Success starts the
	 * transaction.
	 */
	private void updateAccessory() {

		if (mIsAbortionRequested) {
			abortProcess(true);
		} else {
			mCurrentUpdateProcess = mAccessoryModule.updateAccessory(mAccessory, new AccessoryUpdateListener() {
				@Override
				public void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
					switch (details.getStateDetails()) {
					case UPDATING_ACCESSORY:
						mProcessState.setStateDetailsWithPrompt(
								TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_UPDATING,false);
						break;
					}
				}

				@Override
				public void onCompleted(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
					if (details.getState() == AccessoryProcessDetailsState.ABORTED) {
						Log.d("CardPresentTransactionProcess", "accessory update cancelled");
						abortProvider(null);
					} else if (details.getState() == AccessoryProcessDetailsState.FAILED && (details.getError() != null)) {
						Log.d("CardPresentTransactionProcess", "accessory update failed");
						MposError error = details.getError();
						mProcessState.fail(error,false,false);
						AbortReason reason;
						// An ACCESSORY_NOT_WHITELISTED error maps to the matching abort reason.
						// Any other error type maps to ACCESSORY_ERROR.
						if (details.getError().getErrorType() == ErrorType.ACCESSORY_NOT_WHITELISTED) {
							reason = AbortReason.ACCESSORY_NOT_WHITELISTED;
						} else {
							reason = AbortReason.ACCESSORY_ERROR;
						}
						abortProvider(reason);

					} else {

						Log.d("CardPresentTransactionProcess", "accessory update success");
						startTransaction();
					}
				}
			});
		}
	}

	/**
	 * Called last in finish. From then on the process receives no provider events, and the tracker
	 * no longer reports a card process as ongoing.
	 */
	private void resetState() {
		mAccessory = null;

		unregisterListeners();
		// Clears the flag that start() set to true.
		mProcessTracker.setCardProcessOngoing(false);
	}

	/**
	 * The CONNECTING_TO_ACCESSORY prompt appears only when the module reports no connection yet.
	 * connectAccessory runs in both cases, so an existing connection still completes through the
	 * module's connect listener.
	 */
	protected void connectIfNeeded() {
		if (!mAccessoryModule.isConnected(mAccessoryParameters)) {
			mProcessState.setStateDetailsWithPrompt(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY,false);
		}
		connectAccessory();
	}

	/**
	 * Registers five listeners, and unregisterListeners removes the same five. Adding one here
	 * without removing it there would keep this process receiving events after it finishes.
	 */
	protected void registerListeners() {
		mProvider.addTransactionListener(this);
		mProvider.addTransactionRegisterListener(this);
		mProvider.addAccessoryComponentListener(this);
		mProvider.addProviderComponentListener(this);
		mProvider.addTransactionLookupWithSessionIdentifierListener(this);
	}

	protected void unregisterListeners() {
		mProvider.removeTransactionListener(this);
		mProvider.removeTransactionRegisterListener(this);
		mProvider.removeAccessoryComponentListener(this);
		mProvider.removeProviderComponentListener(this);
		mProvider.removeTransactionLookupWithSessionIdentifierListener(this);
	}

	/**
	 * For PIN updates, the display lines are replaced by PIN entry text built from the PIN
	 * information, width 40, in the provider locale, and the detail becomes
	 * PROCESSING_WAITING_FOR_PIN. Display text is ignored once the transaction has ENDED. An
	 * action-required detail is shown as plain PROCESSING.
	 */
	@Override
	public void onDisplayUpdate(String[] text, DisplayUpdateType type, DisplayUpdateSupport support) {

		TransactionProcessDetailsStateDetails actualDetailsState = mProcessState.getDetails().getStateDetails();

		if(type == DisplayUpdateType.PIN) {

			actualDetailsState = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PIN;

			text = DefaultPinInformation.constructPINEntryText(
					new DefaultDisplayUpdateSupportFactory().createPINDisplayUpdateSupport(support).getPinInformation(), 40, AbstractProvider.sLocale);
		}

		if(mTransaction == null || mTransaction.getState() != TransactionState.ENDED) {
			if(actualDetailsState == TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED) {
				actualDetailsState = TransactionProcessDetailsStateDetails.PROCESSING;
			}

			mProcessState.setStateDetailsWithInformation(actualDetailsState,DisplayTextEncoder.encode(text));
		}
	}

	@Override
	public void onAccessoryStateChange(Accessory accessory, AccessoryState state) {
		// not used
	}

	@Override
	public void onAccessoryCardEvent(Accessory accessory, AccessoryCardEvent event) {
		// not used
	}

	@Override
	public void onAccessoryKeyEvent(Accessory accessory, AccessoryKeyEvent event) {
		// not used
	}

	@Override
	public void onAccessoryBatteryEvent(Accessory accessory, AccessoryBatteryState batteryState, int batteryLevel) {
		// not used
	}

	/**
	 * Returns false once an abort has been accepted, so the same abort cannot be accepted a second
	 * time.
	 */
	@Override
	public boolean canBeAborted() {
		return !mIsAbortionRequested && mIsAbortable;
	}

	/**
	 * The continue methods each build a response with the provider's factory and pass it together
	 * with the matching action. They assume mTransaction has been set.
	 */
	@Override
	public void continueCreditDebitSelectionWithCredit() {
		TransactionActionResponse response = mProvider.getTransactionActionResponseFactory()
				.createResponseForCreditDebitSelectionWithCredit();
		mProvider.continueTransaction(mTransaction, TransactionAction.CREDIT_DEBIT_SELECTION, response);
	}

	@Override
	public void continueCreditDebitSelectionWithDebit() {
		TransactionActionResponse response = mProvider.getTransactionActionResponseFactory()
				.createResponseForCreditDebitSelectionWithDebit();
		mProvider.continueTransaction(mTransaction, TransactionAction.CREDIT_DEBIT_SELECTION, response);
	}

	@Override
	public void continueWithCustomerIdentityVerified(boolean didVerify) {
		TransactionActionResponse response = mProvider.getTransactionActionResponseFactory()
				.createResponseForIdentificationAction(didVerify);
		mProvider.continueTransaction(mTransaction, TransactionAction.CUSTOMER_IDENTIFICATION, response);
	}

	@Override
	public void continueWithCustomerSignature(Bitmap signature,
			boolean signaturePresent) {
		// Converts the bitmap to bytes and uses the byte-array overload, so both signature forms
		// produce the same response.
		continueWithCustomerSignature(ImageBytesConverter.toBytes(signature), signaturePresent);
	}

	@Override
	public void continueWithCustomerSignature(byte[] signatureBytes, boolean signaturePresent) {
		TransactionActionResponse response = mProvider.getTransactionActionResponseFactory()
				.createResponseForSignatureAction(signatureBytes, signaturePresent);
		mProvider.continueTransaction(mTransaction, TransactionAction.CUSTOMER_SIGNATURE, response);
	}

	@Override
	public void continueWithCustomerSignatureOnReceipt() {
		TransactionActionResponse response = mProvider.getTransactionActionResponseFactory()
				.createResponseForSignatureOnReceiptAction();
		mProvider.continueTransaction(mTransaction, TransactionAction.CUSTOMER_SIGNATURE, response);
	}

	@Override
	public void continueWithSelectedApplication(ApplicationInformation application) {
		TransactionActionResponse response = mProvider.getTransactionActionResponseFactory()
				.createResponseForApplicationSelection(application);
		mProvider.continueTransaction(mTransaction, TransactionAction.APPLICATION_SELECTION, response);
	}

	/**
	 * When no error was recorded, the status details code string is computed only for DECLINED.
	 * The refund flag comes from the transaction, or from the parameters when no transaction was
	 * obtained. The holder notifies completion before resetState unregisters the listeners and
	 * clears the accessory.
	 */
	protected void finish() {
		if (!mProcessState.hasError()) {
			String statusDetails = null;
			if (mProcessState.getDetails().getState() == TransactionProcessDetailsState.DECLINED) {
				statusDetails = new DTOConversionHelper().createTransactionStatusDetailsCodeString(
						mTransaction.getStatusDetails().getCode());
			}
			mProcessState.updateInformation(statusDetails, mTransaction != null ? mTransaction.getType().isRefund()
					: mTransactionParameters != null && mTransactionParameters.getType().isRefund());
		}

		if (mTransaction != null) {
			// Closes the measurement that start() opened, labelled with the transaction status, or
			// as completed without transaction when none was registered or looked up.
			mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS,
					"completed transaction with result " + mTransaction.getStatus());
		} else {
			mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS,
					"completed without transaction");
		}
		mProfiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

		mProcessState.notifyCompleted();
		resetState();
	}

	@Override
	public Accessory getAccessory() {
		return mAccessory;
	}

	@Override
	public TransactionProcessDetails getDetails() {
		return mProcessState.getDetails();
	}

	@Override
	public Transaction getTransaction() {
		return mTransaction;
	}

	@Override
	public void onTransactionAbortFailure(Transaction transaction, MposError error) {
		if ((mTransaction != null) && mTransaction.equals(transaction)) {
			Log.i("CardPresentTransactionProcess", "tx abort failure");
			disconnectAndFinish();
		}
	}

	@Override
	public void onTransactionAbortSuccess(Transaction transaction) {
		if ((mTransaction != null) && mTransaction.equals(transaction)) {
			Log.i("CardPresentTransactionProcess", "tx abort success");
			// Replaces the stored transaction with the instance the provider reports, so finish
			// reads its final status.
			mTransaction = transaction;
			disconnectAndFinish();
		}
	}

	@Override
	public void onTransactionAborted(Transaction transaction) {
		Log.d("CardPresentTransactionProcess", "transaction aborted");
		disconnectAndFinish();
	}

	/**
	 * The process state switches to action-required at once, and the listener is called later
	 * through the dispatcher. The refund flag is read from mTransaction, not from the passed
	 * transaction.
	 */
	@Override
	public void onTransactionActionRequired(final Transaction transaction, final TransactionAction action,
			final TransactionActionSupport support) {
		Log.i("CardPresentTransactionProcess", "tx action required");
		mProcessState.updateStateWithPrompt(TransactionProcessDetailsState.PROCESSING, TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED,  mTransaction.getType().isRefund());


		fire(new Runnable() {
			@Override
			public void run() {
				if (TransactionAction.CUSTOMER_SIGNATURE.equals(action)) {
					mListener.onCustomerSignatureRequired(CardPresentTransactionProcess.this, transaction);
				} else if (TransactionAction.CUSTOMER_IDENTIFICATION.equals(action)) {
					mListener.onCustomerVerificationRequired(CardPresentTransactionProcess.this, transaction);
				} else if (TransactionAction.APPLICATION_SELECTION.equals(action)) {
					// The action support is converted into an application-selection support so
					// that its application list can be passed to the listener.
					ApplicationSelectionTransactionActionSupport applicationSupport =
							new DefaultTransactionActionSupportFactory().createApplications(action, support);
					mListener.onApplicationSelectionRequired(CardPresentTransactionProcess.this,
							transaction, applicationSupport.getApplications());
				} else if (TransactionAction.CREDIT_DEBIT_SELECTION.equals(action) && mListener instanceof BaseTransactionProcessListener) {
					((BaseTransactionProcessListener)mListener).onCreditDebitSelectionRequired(CardPresentTransactionProcess.this,
							transaction);
				}
			}
		});
	}

	@Override
	public void onTransactionApproved(Transaction transaction) {
		Log.d("CardPresentTransactionProcess", "transaction approved");
		disconnectAndFinish();
	}

	@Override
	public void onTransactionDeclined(Transaction transaction) {
		Log.d("CardPresentTransactionProcess", "transaction declined");
		disconnectAndFinish();
	}

	@Override
	public void onTransactionFailure(Transaction transaction, MposError error) {
		Log.d("CardPresentTransactionProcess", "transaction failure");

		// The last flag passed to fail is true only for an INCONCLUSIVE status. For example, an
		// ERROR status yields fail(error, isRefund, false).
		if (transaction.getStatus() ==  TransactionStatus.INCONCLUSIVE) {
			mProcessState.fail(error, transaction.getType().isRefund(), true);
		} else {
			mProcessState.fail(error, transaction.getType().isRefund(), false);
		}
		disconnectAndFinish();
	}

	@Override
	public void onTransactionLookupWithSessionIdentifierFailure(String sessionIdentifier, MposError error) {
		if ((mSessionIdentifier != null) && mSessionIdentifier.equals(sessionIdentifier)) {
			Log.i("CardPresentTransactionProcess","tx lookup failure=" + error);
			mProcessState.fail(error, false, false);
			disconnectAndFinish();
		}
	}

	@Override
	public void onTransactionLookupWithSessionIdentifierSuccess(String sessionIdentifier, Transaction transaction) {
		if (mSessionIdentifier != null && mSessionIdentifier.equals(sessionIdentifier)) {
			Log.i("CardPresentTransactionProcess","tx lookup success");
			mTransaction = transaction;
			mProcessState.setTransaction(transaction);
			updateAccessory();
		}
	}

	@Override
	public void onTransactionRegisterFailure(MposError error) {
		Log.i("CardPresentTransactionProcess", error.getDeveloperInfo());
		Log.i("CardPresentTransactionProcess","tx registration failure=" + error);
		mProcessState.fail(error, mTransactionParameters.getType().isRefund(),false);
		disconnectAndFinish();
	}

	/**
	 * If an abort was requested while registration was running, the process aborts and the new
	 * transaction is not started. Otherwise the transaction is stored, registration-aware
	 * listeners get onRegistered through the dispatcher, and the accessory update begins.
	 */
	@Override
	public void onTransactionRegisterSuccess(Transaction transaction) {

		if (mIsAbortionRequested) {
			abortProcess(true);
		} else {
			Log.i("CardPresentTransactionProcess","tx registration success");
			mTransaction = transaction;
			mProcessState.setTransaction(transaction);

			if ((mListener instanceof TransactionProcessWithRegistrationListener)) {
				fire(new Runnable() {
					@Override
					public void run() {
						((TransactionProcessWithRegistrationListener) mListener).onRegistered(CardPresentTransactionProcess.this, mTransaction);
					}
				});
			}
			updateAccessory();
		}
	}

	/**
	 * The defaults are PROCESSING/PROCESSING. States without their own case, and an ENDED state
	 * with an unmatched status, keep these defaults.
	 */
	@Override
	public void onTransactionStateChange(Transaction transaction, TransactionState transactionState,
			boolean simulated) {

		TransactionProcessDetailsState newDetailsState = TransactionProcessDetailsState.PROCESSING;
		TransactionProcessDetailsStateDetails newDetailsStateDetail = TransactionProcessDetailsStateDetails.PROCESSING;

		// A null state is ignored entirely. It neither changes abortability nor updates the
		// process state.
		if (transactionState != null) {
			Log.d("CardPresentTransactionProcess", "--> Transaction State: " + transactionState + " status:" + transaction.getStatus() + " status code:" + transaction.getStatusDetails().getCode().name());
			updateAbortable(transactionState);
			switch (transactionState) {
			case AWAITING_SIGNATURE:
			case AWAITING_IDENTIFICATION:
			case AWAITING_CREDIT_DEBIT_SELECTION:
			case AWAITING_APPLICATION_SELECTION:
				newDetailsStateDetail = TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED;
				break;
			// For example, ENDED with DECLINED becomes DECLINED/DECLINED, and finish then attaches
			// the status details code string.
			case ENDED:
				if (TransactionStatus.APPROVED.equals(transaction.getStatus())) {
					newDetailsState = TransactionProcessDetailsState.APPROVED;
					newDetailsStateDetail = TransactionProcessDetailsStateDetails.APPROVED;
				} else if (TransactionStatus.DECLINED.equals(transaction.getStatus())) {
					newDetailsState = TransactionProcessDetailsState.DECLINED;
					newDetailsStateDetail = TransactionProcessDetailsStateDetails.DECLINED;
				} else if (TransactionStatus.ABORTED.equals(transaction.getStatus())) {
					newDetailsState = TransactionProcessDetailsState.ABORTED;
					newDetailsStateDetail = TransactionProcessDetailsStateDetails.ABORTED;
				} else if (TransactionStatus.ERROR.equals(transaction.getStatus())) {
					newDetailsState = TransactionProcessDetailsState.FAILED;
					newDetailsStateDetail = TransactionProcessDetailsStateDetails.FAILED;
				} else if (TransactionStatus.INCONCLUSIVE.equals(transaction.getStatus())) {
					newDetailsState = TransactionProcessDetailsState.INCONCLUSIVE;
					newDetailsStateDetail = TransactionProcessDetailsStateDetails.INCONCLUSIVE;
				}
				break;
			case AWAITING_CARD_REMOVAL:
				newDetailsState = TransactionProcessDetailsState.WAITING_FOR_CARD_REMOVAL;
				newDetailsStateDetail = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_REMOVAL;
				break;
			case AWAITING_CARD:
				newDetailsState = TransactionProcessDetailsState.WAITING_FOR_CARD_PRESENTATION;
				newDetailsStateDetail = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_PRESENTATION;
				break;
			case AWAITING_PIN:
				newDetailsStateDetail = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PIN;
				break;
			case AWAITING_COMPLETION:
				newDetailsStateDetail = TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED;
				break;
			case IDLE:
				// IDLE returns before updateState, but updateAbortable has already marked the
				// process abortable.
				return;
			// UNKNOWN is reported as FAILED.
			case UNKNOWN:
				newDetailsState = TransactionProcessDetailsState.FAILED;
				newDetailsStateDetail = TransactionProcessDetailsStateDetails.FAILED;
				break;
			default:
				break;
			}

			mProcessState.updateState(newDetailsState, newDetailsStateDetail);
		}
	}

	/**
	 * Clears the listener both here and in the state holder, so queued state updates do not reach
	 * the old listener.
	 */
	@Override
	public void removeTransactionProcessListener() {
		mListener = null;

		if (mProcessState != null) {
			mProcessState.setListener(null);
		}
	}

	/**
	 * Returns true only for the first request made while abortable, and that request sets the
	 * flag. What happens next depends on the current stage. A pending connect, or an update still
	 * checking, is cancelled. Preparation steps are cancelled. A transaction waiting for a card,
	 * or for application or credit/debit selection, is aborted at the provider. In the
	 * identification and signature states, the pending action is answered negatively. Any other
	 * stage is left to the flag checks in the later stages.
	 */
	@Override
	public boolean requestAbort() {

		Log.i("CardPresentTransactionProcess",
				"transaction=" + mTransaction + " accessory=" + mAccessory
						+ " details=" + mProcessState.getDetails());

		boolean abortRequested = false;
		if (!mIsAbortionRequested && mIsAbortable) {
			abortRequested = true;
			mIsAbortionRequested = true;
			Log.d("CardPresentTransactionProcess", "abort requested and will be processed");

			if (mProcessState.getDetails().getState() == TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY) {

				TransactionProcessDetailsStateDetails stateDetailsState = mProcessState.getDetails().getStateDetails();

				// The connect is cancelled in preference to the update. The update is cancelled
				// only when the details show CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE and its
				// process can still be aborted.
				if ((mCurrentConnectProcessProcess != null) && mCurrentConnectProcessProcess.canBeAborted()) {
					Log.d("CardPresentTransactionProcess", "cancelling connect to accessory");
					mCurrentConnectProcessProcess.requestAbort();
				} else if (stateDetailsState == TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE
						&& (mCurrentUpdateProcess != null) && mCurrentUpdateProcess.canBeAborted()) {
					Log.d("CardPresentTransactionProcess", "cancelling accessory update");
					mCurrentUpdateProcess.requestAbort();
				}
			} else if (mProcessState.getDetails().getState() == TransactionProcessDetailsState.PREPARING && mSteps != null) {
				Log.d("CardPresentTransactionProcess", "aborting process steps");
				mSteps.cancel();
			} else if (mTransaction != null && mProcessState.getDetails().getStateDetails() == TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_PRESENTATION) {
				Log.d("CardPresentTransactionProcess", "aborting transaction");
				abortProvider(null);
			} else if (mTransaction != null
					&& mProcessState.getDetails().getStateDetails() == TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED) {

				switch (mTransaction.getState()) {
				case AWAITING_IDENTIFICATION:
					Log.d("CardPresentTransactionProcess", "aborting transaction during customer identification");
					// Answers identification as not verified, letting the provider end the
					// transaction through its normal callbacks.
					continueWithCustomerIdentityVerified(false);
					break;
				case AWAITING_SIGNATURE:
					Log.d("CardPresentTransactionProcess", "aborting transaction during signature");
					// Answers the signature action with null bytes and signaturePresent set to
					// false. The cast selects the byte-array overload.
					continueWithCustomerSignature((byte[]) null, false);
					break;
				case AWAITING_APPLICATION_SELECTION:
				case AWAITING_CREDIT_DEBIT_SELECTION:
					Log.d("CardPresentTransactionProcess", "aborting transaction during application/creditDebit selection");
					abortProvider(null);
					break;
				default:
					break;
				}
			} else {
				Log.d("CardPresentTransactionProcess", "nothing to abort at the moment, will quit gracefully");
			}
		}
		return abortRequested;
	}

	@Override
	public void setTransactionProcessListener(TransactionProcessListener listener) {
		mListener = listener;

		if (mProcessState != null) {
			mProcessState.setListener(listener);
		}
	}

	/**
	 * Resets and begins profiling for this run and marks a card process as ongoing. The connect is
	 * then started, and the rest of the flow follows from its completion callback.
	 */
	@Override
	public void start() {
		mProfiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
		mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS,
				"starting transaction using process CardPresentTransactionProcess");

		mProcessTracker.setCardProcessOngoing(true);

		connectIfNeeded();
	}

}
