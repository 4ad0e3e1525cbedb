/*
 * Runs a refund of an earlier transaction through the provider and reports it as a transaction
 * process. The constructor validates the parameters and puts a ProcessStateHolder in INITIALIZED.
 * start begins profiling, marks a non-card process as ongoing, registers the refund listener and
 * submits the refund in PROCESSING. The provider's approved, declined or failure callback,
 * filtered to this refund, updates the state holder and calls complete. complete closes the
 * profiler measurement, notifies completion, then unregisters the listener and clears the ongoing
 * flag. Card-interaction steps and abort are not supported.
 */
package io.mpos.cardprocess;

import android.graphics.Bitmap;

import io.mpos.accessories.Accessory;
import io.mpos.process.core.ProcessStateHolder;
import io.mpos.errors.util.ServerErrorClassifier;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.RefundTransactionListener;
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

public class RefundTransactionProcess implements StartableTransactionProcess {
    private Provider provider;
    private ProcessStateHolder processDetailsController;
    private ProcessTracker processTracker;
    private TransactionParameters parameters;
    /**
     * Set only by the approved or declined callback and left null on failure; complete uses this
     * to choose its profiler message.
     */
    private Transaction transaction;
    private Profiler profiler = Profiler.getInstance();
    /**
     * Each callback first checks that the event belongs to this refund and ignores it otherwise.
     * Approved and declined match the callback transaction's identifier against the referenced
     * identifier in the parameters; failure compares the request parameters for equality.
     */
    private RefundTransactionListener refundListener = new RefundTransactionListener() {
        @Override
        public void onRefundTransactionDeclined(Transaction transaction) {
            if (parameters.getReferencedTransactionIdentifier().equals(transaction.getIdentifier())) {
                RefundTransactionProcess.this.transaction = transaction;
                // The transaction is kept here for getTransaction and the profiler message, and it
                // is handed to the state holder before the state moves to DECLINED.
                RefundTransactionProcess.this.processDetailsController.setTransaction(transaction);
                RefundTransactionProcess.this.processDetailsController.updateStateWithPrompt(TransactionProcessDetailsState.DECLINED, TransactionProcessDetailsStateDetails.DECLINED, true);
                RefundTransactionProcess.this.complete();
            }
        }

        @Override
        public void onRefundTransactionApproved(Transaction transaction) {
            if (parameters.getReferencedTransactionIdentifier().equals(transaction.getIdentifier())) {
                RefundTransactionProcess.this.transaction = transaction;
                RefundTransactionProcess.this.processDetailsController.setTransaction(transaction);
                RefundTransactionProcess.this.processDetailsController.updateStateWithPrompt(TransactionProcessDetailsState.APPROVED, TransactionProcessDetailsStateDetails.APPROVED, true);
                RefundTransactionProcess.this.complete();
            }
        }

        @Override
        public void onRefundTransactionFailure(TransactionParameters requestParameters, MposError error, final Transaction approvedTransaction) {
            if (parameters.equals(requestParameters)) {
                // Classifies the error as server-side or not, and the state holder fails with that
                // flag; no transaction is stored on this path.
                final boolean serverErrorDetected = ServerErrorClassifier.isServerFailure(error);
                RefundTransactionProcess.this.processDetailsController.fail(error, true, serverErrorDetected);
                RefundTransactionProcess.this.complete();
            }
        }
    };

    public RefundTransactionProcess(Provider provider, ProcessTracker processTracker, TransactionParameters parameters, BasicTransactionProcessListener listener) {
        this.processTracker = processTracker;
        this.parameters = parameters;
        // parameters must be non-null and carry a referenced transaction identifier. A missing
        // identifier is rejected with IllegalArgumentException before the provider is checked.
        if (this.parameters.getReferencedTransactionIdentifier() == null) {
            throw new IllegalArgumentException("Refund transaction process requires TransactionParameters with a referenced transaction.");
        }
        this.provider = provider;
        if (provider == null) {
            throw new IllegalStateException("No provider to work with. You have to create a TransactionProvider first.");
        }
        // Requires a DefaultProvider in order to reach the platform event dispatcher, which is
        // handed to the state holder along with the listener.
        final EventDispatcher eventDispatcher = ((DefaultProvider) provider).getPlatformToolkit().getEventDispatcher();
        this.processDetailsController = new ProcessStateHolder("CaptureTransactionProcess",
                this, eventDispatcher,
                listener);
        // Starts in INITIALIZED, so getDetails returns a state even before start is called.
        this.processDetailsController.setStateDetailsWithPrompt(TransactionProcessDetailsStateDetails.INITIALIZED, true);
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener transactionProcessListener) {
        this.processDetailsController.setListener(transactionProcessListener);
    }

    @Override
    public void removeTransactionProcessListener() {
        // The cast selects the TransactionProcessListener overload of setListener for the null
        // argument.
        this.processDetailsController.setListener((TransactionProcessListener) null);
    }

    private void submitRefund() {
        this.processDetailsController.setStateDetailsWithPrompt(TransactionProcessDetailsStateDetails.PROCESSING, true);
        // PROCESSING is set before the provider call, so a result callback that arrives during the
        // call comes after it rather than being overwritten by it.
        provider.refundTransaction(parameters);
    }

    private void cleanup() {
        provider.removeTransactionRefundListener(refundListener);
        this.processTracker.setNonCardProcessOngoing(false);
    }

    /**
     * Called from each result callback, and the order matters. The profiler measurement is closed
     * and persisted, listeners are told the process completed, and only then is the refund
     * listener removed and the non-card flag cleared.
     */
    protected void complete() {
        if (transaction != null) {
            profiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND, "completed transaction with result " + transaction.getStatus());
        } else {
            profiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND, "completed without transaction");
        }
        profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

        this.processDetailsController.notifyCompleted();
        cleanup();
    }

    /**
     * This process has no card or signature step, so this method and the other continue methods
     * always throw MposRuntimeException with PARAMETER_INVALID.
     */
    @Override
    public void continueWithCustomerSignatureOnReceipt() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueWithCustomerSignatureOnReceipt() should not be called in RefundTransactionProcess.");
    }

    @Override
    public void continueWithCustomerSignature(byte[] customerCancellationSignature, boolean signatureValid) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueWithCustomerSignature() should not be called in RefundTransactionProcess.");
    }

    @Override
    public void continueWithCustomerSignature(Bitmap customerCancellationSignature, boolean signatureValid) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueWithCustomerSignature() should not be called in RefundTransactionProcess.");
    }

    @Override
    public void continueWithCustomerIdentityVerified(boolean identityVerified) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueWithCustomerIdentityVerified() should not be called in RefundTransactionProcess.");
    }

    @Override
    public void continueWithSelectedApplication(ApplicationInformation application) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueWithSelectedApplication() should not be called in RefundTransactionProcess.");
    }

    @Override
    public void continueCreditDebitSelectionWithCredit() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueCreditDebitSelectionWithCredit() should not be called in RefundTransactionProcess.");
    }

    @Override
    public void continueCreditDebitSelectionWithDebit() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueCreditDebitSelectionWithDebit() should not be called in RefundTransactionProcess.");
    }

    /**
     * Always false: once submitted, the refund cannot be withdrawn through this process.
     */
    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public boolean canBeAborted() {
        return false;
    }

    @Override
    public void start() {
        // Resets the profiler's transaction-provider data before beginning a new refund
        // measurement, which complete ends and persists.
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_REFUND, "starting transaction refund using process " + "RefundTransactionProcess");
        processTracker.setNonCardProcessOngoing(true);
        // The listener is registered before the refund is submitted so the result callback is not
        // missed.
        provider.addTransactionRefundListener(refundListener);
        submitRefund();
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return processDetailsController.getDetails();
    }

    @Override
    public Transaction getTransaction() {
        return transaction;
    }

    /**
     * A refund involves no accessory, so this is always null.
     */
    @Override
    public Accessory getAccessory() {
        return null;
    }
}
