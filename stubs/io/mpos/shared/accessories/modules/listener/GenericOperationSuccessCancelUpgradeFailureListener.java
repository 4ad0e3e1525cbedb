// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules.listener;

import io.mpos.errors.MposError;
import io.mpos.workflow.card.WorkflowUpgrade;

public interface GenericOperationSuccessCancelUpgradeFailureListener<T0, T1> {
    void onOperationCancel(T0 a0);
    void onOperationFailure(T0 a0, MposError a1);
    void onOperationSuccess(T0 a0, T1 a1);
    void onOperationUpgrade(T0 a0, WorkflowUpgrade a1);
}
