// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.process.steps;

import io.mpos.errors.MposError;

public interface StepCallbacks {
    void onStepsCompleted();
    void onStepsFailed(MposError a0);
}
