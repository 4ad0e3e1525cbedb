// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.process.steps;

import io.mpos.process.steps.tip.ProcessStep;
import io.mpos.transactionprovider.processparameters.steps.TransactionProcessParametersStep;

public class StepScheduler {
    public StepScheduler() {}
    public ProcessStep createStep(TransactionProcessParametersStep a0) { return null; }
}
