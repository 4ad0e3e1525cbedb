// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.core.processor.callback;

import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;
import java.util.List;

public interface TransactionListCallback {
    void success(FilterParameters a0, boolean a1, int a2, int a3, List<Transaction> a4);
}
