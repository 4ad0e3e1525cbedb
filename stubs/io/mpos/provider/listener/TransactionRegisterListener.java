// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionRegisterListener {
    void onTransactionRegisterFailure(MposError a0);
    void onTransactionRegisterSuccess(Transaction a0);
}
