// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public interface CaptureTransactionListener {
    void onCaptureTransactionApproved(TransactionParameters a0, Transaction a1);
    void onCaptureTransactionFailure(TransactionParameters a0, MposError a1);
}
