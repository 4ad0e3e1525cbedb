// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.internal.processor.callback;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionProcessorStatusCallback {
    void onTransactionCompleted(Transaction a0);
    void onTransactionCompletionFailed(Transaction a0, MposError a1);
}
