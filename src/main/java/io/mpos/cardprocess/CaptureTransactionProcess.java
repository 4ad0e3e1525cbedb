/*
 * Captures an already referenced transaction through the provider, with no card or accessory, and
 * reports progress through a ProcessStateHolder. The constructor validates its inputs and creates
 * the tracker in the INITIALIZED state. start begins profiling, marks a non-card process as
 * ongoing, registers the capture listener and asks the provider to capture. The listener ignores
 * callbacks for other parameters. On approval or failure it updates the tracker and calls
 * onCaptureComplete, which ends profiling, notifies completion, unregisters the listener and
 * clears the ongoing flag. Every card-interaction continue method throws, and aborting is never
 * possible.
 */
package io.mpos.cardprocess;

import android.graphics.Bitmap;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.process.core.ProcessStateHolder;
import io.mpos.errors.util.ServerErrorClassifier;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.CaptureTransactionListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Captures a referenced transaction; no card or accessory is involved.
 */
public class CaptureTransactionProcess implements StartableTransactionProcess  {

    /**
     * Shared profiler: the measurement begun in start is ended in onCaptureComplete.
     */
    private Profiler profiler = Profiler.getInstance();
    private TransactionParameters transactionParameters;
    /**
     * Null until an approval arrives; it stays null after a failure, and getTransaction then
     * returns null.
     */
    private Transaction transaction;
    private ProcessStateHolder processDetailsTracker;
    private Provider provider;
    /**
     * Its non-card flag is set true in start and set false again in cleanup.
     */
    private final ProcessTracker processTracker;
    /**
     * Registered with the provider only between start and cleanup.
     */
    private CaptureTransactionListener captureListener = new CaptureTransactionListener() {

        @Override
        public void onCaptureTransactionApproved(TransactionParameters transactionParameters,
                final Transaction transaction) {
            // The equality check makes the listener react only to callbacks carrying this
            // process's own parameters; any other callback is ignored without touching state.
            if (CaptureTransactionProcess.this.transactionParameters.equals(transactionParameters)) {
                // Stored before onCaptureComplete so the profiler message can include the
                // transaction status.
                CaptureTransactionProcess.this.transaction = transaction;

                processDetailsTracker.setTransaction(transaction);
                processDetailsTracker.updateStateWithPrompt(TransactionProcessDetailsState.APPROVED,
                        TransactionProcessDetailsStateDetails.APPROVED, false);
                onCaptureComplete();
            }
        }

        @Override
        public void onCaptureTransactionFailure(TransactionParameters transactionParameters, MposError error) {
            if (CaptureTransactionProcess.this.transactionParameters.equals(transactionParameters)) {
                // A retry is flagged as possible only when the error is classified as a server
                // failure.
                boolean retryPossible = ServerErrorClassifier.isServerFailure(error);
                processDetailsTracker.fail(error, false, retryPossible);
                onCaptureComplete();
            }
        }

    };

    public CaptureTransactionProcess(Provider provider,
                                     ProcessTracker processTracker,
                                     TransactionParameters parameters,
                                     BasicTransactionProcessListener listener) {
        this.provider = provider;
        this.processTracker = processTracker;
        this.transactionParameters = parameters;

        // A capture needs a referenced transaction, so a null identifier is rejected before
        // anything else is set up.
        if (this.transactionParameters.getReferencedTransactionIdentifier() == null) {
            throw new IllegalArgumentException("Refund transaction process requires TransactionParameters with a referenced transaction.");
        }

        if (this.provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }

        // The provider is cast to DefaultProvider to reach the event dispatcher, so any other
        // Provider implementation fails here with a ClassCastException.
        EventDispatcher dispatcher = ((DefaultProvider) this.provider).getPlatformToolkit().getEventDispatcher();
        processDetailsTracker = new ProcessStateHolder("CaptureTransactionProcess", this, dispatcher, listener);
        // The initial state is set without a prompt.
        processDetailsTracker.setStateDetailsWithPrompt(TransactionProcessDetailsStateDetails.INITIALIZED, false);
    }

    private void executeCapture() {
        // PROCESSING is reported before the provider call, so listeners see it before any result.
        processDetailsTracker.setStateDetailsWithPrompt(TransactionProcessDetailsStateDetails.PROCESSING, false);
        provider.captureTransaction(transactionParameters);
    }
    
    private void cleanup() {
        // Unregistering keeps the provider from calling into this process once it has finished.
        provider.removeCaptureTransactionListener(captureListener);
        processTracker.setNonCardProcessOngoing(false);
    }
    
    /**
     * Order: the profiler measurement ends first, then the tracker notifies completion, and
     * cleanup runs last.
     */
    protected void onCaptureComplete() {
        String post = "completed without transaction";
        // For example, an approved capture logs "completed transaction with result : " followed by
        // the status, while a failed one keeps the default text.
        if (transaction != null) {
            post = "completed transaction with result : " + transaction.getStatus();
        }

        profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, post);
        profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        processDetailsTracker.notifyCompleted();

        cleanup();
    }

    @Override
    public boolean canBeAborted() {
        // A capture is a single server request, so it cannot be aborted; requestAbort also always
        // returns false.
        return false;
    }

    @Override
    public void continueCreditDebitSelectionWithCredit() {
        // Credit/debit selection and the other continue methods need card interaction, so calling
        // them here throws PARAMETER_INVALID.
        String post = "Method continueCreditDebitSelectionWithCredit() should not be called in CaptureTransactionProcess.";
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, post);
    }
    @Override
    public void continueCreditDebitSelectionWithDebit() {
        String post = "Method continueCreditDebitSelectionWithDebit() should not be called in CaptureTransactionProcess.";
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, post);
    }

    @Override
    public void continueWithCustomerIdentityVerified(boolean customerIdentityVerified) {
        String post = "Method continueWithCustomerIdentityVerified() should not be called in CaptureTransactionProcess.";
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, post);
    }

    @Override
    public void continueWithCustomerSignature(Bitmap customerSignatureImage, boolean customerSignatureVerified) {
        String post = "Method continueWithCustomerSignature() should not be called in CaptureTransactionProcess.";
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, post);
    }

    @Override
    public void continueWithCustomerSignature(byte[] customerSignaturePrintData, boolean customerSignatureVerified) {
        String post = "Method continueWithCustomerSignature() should not be called in CaptureTransactionProcess.";
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, post);
    }

    @Override
    public void continueWithCustomerSignatureOnReceipt() {
        String post = "Method continueWithCustomerSignatureOnReceipt() should not be called in CaptureTransactionProcess.";
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, post);
    }

    @Override
    public void continueWithSelectedApplication(ApplicationInformation selectedApplication) {
        String post = "Method continueWithSelectedApplication() should not be called in CaptureTransactionProcess.";
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, post);
    }

    @Override
    public Accessory getAccessory() {
        // No accessory is involved, so this is always null.
        return null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return this.processDetailsTracker.getDetails();
    }

    @Override
    public Transaction getTransaction() {
        return this.transaction;
    }

    @Override
    public void removeTransactionProcessListener() {
        // The tracker keeps running, but no events are delivered until a new listener is set.
        processDetailsTracker.setListener((TransactionProcessListener)null);
    }

    @Override
    public boolean requestAbort() {
        // Not possible
        return false;
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        this.processDetailsTracker.setListener(listener);
    }

    @Override
    public void start() {
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS,
                "starting transaction capture using process CaptureTransactionProcess");
        processTracker.setNonCardProcessOngoing(true);
        // The listener is added before the capture is requested, so a result is not missed if the
        // provider reports it immediately.
        provider.addCaptureTransactionListener(captureListener);
        executeCapture();
    }



}
