// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionLookupWithSessionIdentifierListener {
    void onTransactionLookupWithSessionIdentifierFailure(String a0, MposError a1);
    void onTransactionLookupWithSessionIdentifierSuccess(String a0, Transaction a1);
}
