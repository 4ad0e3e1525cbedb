// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transaction.workflow;

import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

public interface CardOperation {
    void continueWithAction(TransactionAction a0, TransactionActionResponse a1);
    void execute();
    void abort();
    void start();
    void cancel();
}
