// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.provider.listener;

import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;

public interface ProviderComponentListener {
    void onTransactionStateChange(Transaction a0, TransactionState a1, boolean a2);
}
