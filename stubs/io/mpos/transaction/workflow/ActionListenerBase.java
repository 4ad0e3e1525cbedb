// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transaction.workflow;

import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

public abstract class ActionListenerBase implements CardOperation {
    public ActionListenerBase() {}
    public void start() {}
    public void handleAction(TransactionAction a0, TransactionActionResponse a1) {}
    public void onActionResponse(TransactionAction a0, TransactionActionResponse a1) {}
    public void cancel() {}
    public void abort() {}
    public void continueWithAction(TransactionAction a0, TransactionActionResponse a1) {}
    public void execute() { start(); }
}
