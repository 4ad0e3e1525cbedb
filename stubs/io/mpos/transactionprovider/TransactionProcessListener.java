// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactionprovider;

import io.mpos.transactions.Transaction;

public interface TransactionProcessListener extends BasicTransactionProcessListener {
    void onCustomerSignatureRequired(StartableTransactionProcess a0, Transaction a1);
    void onCustomerVerificationRequired(StartableTransactionProcess a0, Transaction a1);
    void onApplicationSelectionRequired(StartableTransactionProcess a0, Transaction a1, Object a2);
}
