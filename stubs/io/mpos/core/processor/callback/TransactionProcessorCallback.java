// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.core.processor.callback;

import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactions.Transaction;

public interface TransactionProcessorCallback {
    void failure(Transaction a0, DefaultMposError a1);
    void success(Transaction a0);
}
