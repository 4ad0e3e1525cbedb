// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.workflows;

import io.mpos.internal.workflow.abort.AbortListener;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public interface WorkflowInteraction {
    void continueWithAction(TransactionAction a0, TransactionActionResponse a1);
    void requestAction(TransactionAction a0, TransactionActionSupport a1);
    void abort(AbortListener a0);
}
