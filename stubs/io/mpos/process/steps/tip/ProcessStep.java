// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.process.steps.tip;

import io.mpos.process.steps.ProcessStepContext;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

public interface ProcessStep {
    void askForTip(ProcessStepContext a0, SuccessFailureListener a1);
    void abort();
}
