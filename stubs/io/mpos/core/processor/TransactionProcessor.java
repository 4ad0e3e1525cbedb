// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.core.processor;

import io.mpos.core.processor.callback.TransactionLookupCallback;
import io.mpos.core.processor.callback.TransactionProcessorCallback;
import io.mpos.core.processor.callback.TransactionProcessorReferencedCallback;
import io.mpos.core.processor.callback.TransactionProcessorStatusCallback;
import io.mpos.core.processor.callback.TransactionRefundCallback;
import io.mpos.core.processor.callback.TransactionRegisterCallback;
import io.mpos.core.processor.listener.TransactionProcessorListener;
import io.mpos.provider.Provider;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;
import java.util.Locale;

public abstract class TransactionProcessor implements io.mpos.internal.processors.TransactionProcessor {
    public Provider provider;
    public TransactionProcessor(Provider a0) { provider = a0; }
    public void initialize(GenericOperationSuccessFailureListener<TransactionProcessor, Void> a0) {}
    public void executeTransaction(Transaction a0, TransactionProcessorCallback a1) {}
    public void executeTransaction(Transaction a0, Locale a1, TransactionProcessorCallback a2) {}
    // The workflow fragments' callbacks are answered from the processor's own success/failure callbacks.
    public void executeTransaction(DefaultTransaction a0, Locale a1, final io.mpos.internal.processor.callback.TransactionProcessorCallback a2) {
        executeTransaction((Transaction) a0, a1, new TransactionProcessorCallback() {
            public void failure(Transaction t, DefaultMposError e) { a2.onTransactionExecutionFailed(t, e); }
            public void success(Transaction t) { a2.onTransactionExecuted(t); }
        });
    }
    public void finalizeTransaction(Transaction a0, Locale a1, TransactionProcessorStatusCallback a2) {}
    public void finalizeTransaction(DefaultTransaction a0, Locale a1, final io.mpos.internal.processor.callback.TransactionProcessorStatusCallback a2) {
        finalizeTransaction((Transaction) a0, a1, new TransactionProcessorStatusCallback() {
            public void failure(Transaction t, DefaultMposError e) { a2.onTransactionCompletionFailed(t, e); }
            public void success(Transaction t) { a2.onTransactionCompleted(t); }
        });
    }
    public void captureTransaction(Transaction a0, Locale a1, TransactionProcessorListener a2) {}
    public void registerTransaction(TransactionParameters a0, TransactionRegisterCallback a1) {}
    public void executeReferencedTransaction(TransactionParameters a0, Locale a1, TransactionProcessorReferencedCallback a2) {}
    public void refundTransaction(TransactionParameters a0, Locale a1, TransactionRefundCallback a2) {}
    public void lookupTransaction(String a0, TransactionLookupCallback a1) {}
    public void refundReferencedTransaction(TransactionParameters a0, Locale a1, TransactionRefundCallback a2) {}
    public void completeTransaction(DefaultTransaction a0, Locale a1, TransactionProcessorListener a2) { a2.success(a0); }
    public void executeExternalTransaction(DefaultTransaction a0, io.mpos.internal.processor.callback.TransactionProcessorCallback a1) { executeTransaction(a0, Locale.getDefault(), a1); }
}
