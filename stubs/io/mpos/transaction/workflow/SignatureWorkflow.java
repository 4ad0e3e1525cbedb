// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transaction.workflow;

import io.mpos.internal.transaction.listener.BooleanResultListener;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.quickchip.AbstractPaymentWorkflow;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class SignatureWorkflow implements CardOperation {
    public SignatureWorkflow(DefaultTransaction a0, DefaultProvider a1, AbstractPaymentWorkflow a2, BooleanResultListener a3, WorkflowCallback a4) {}
    public void continueWithAction(TransactionAction a0, TransactionActionResponse a1) {}
    public void execute() {}
    public void abort() {}
    public void start() {}
    public void cancel() {}
}
