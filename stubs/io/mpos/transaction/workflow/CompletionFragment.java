// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transaction.workflow;

import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.quickchip.AbstractPaymentWorkflow;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;

public class CompletionFragment {
    public CompletionFragment(DefaultTransaction a0, DefaultProvider a1, AbstractPaymentWorkflow a2, WorkflowCallback a3) {}
}
