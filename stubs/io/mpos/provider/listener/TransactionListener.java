// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public interface TransactionListener {
    void onTransactionAbortFailure(Transaction a0, MposError a1);
    void onTransactionAbortSuccess(Transaction a0);
    void onTransactionAborted(Transaction a0);
    void onTransactionActionRequired(Transaction a0, TransactionAction a1, TransactionActionSupport a2);
    void onTransactionApproved(Transaction a0);
    void onTransactionDeclined(Transaction a0);
    void onTransactionFailure(Transaction a0, MposError a1);
}
