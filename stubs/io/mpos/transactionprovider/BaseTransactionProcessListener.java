// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactionprovider;

import io.mpos.transactions.Transaction;

public interface BaseTransactionProcessListener {
    void onCreditDebitSelectionRequired(StartableTransactionProcess a0, Transaction a1);
}
