// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.core.processor.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionProcessorListener {
    void failure(Transaction a0, MposError a1);
    void success(Transaction a0);
}
