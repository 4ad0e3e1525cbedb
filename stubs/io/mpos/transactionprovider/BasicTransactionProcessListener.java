// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactionprovider;

import io.mpos.transactions.Transaction;

public interface BasicTransactionProcessListener {
    void onStatusChanged(TransactionProcess a0, Transaction a1, TransactionProcessDetails a2);
    void onCompleted(TransactionProcess a0, Transaction a1, TransactionProcessDetails a2);
}
