/*
 * Runs a set of configured steps one at a time, asynchronously: each step comes from the
 * StepScheduler and starts with askForTip, and only its success callback moves on. The first
 * failure stops the chain and goes to onStepsFailed; running out of steps calls onStepsCompleted,
 * which happens at once for an empty set.
 */
package io.mpos.process.steps;

import io.mpos.errors.MposError;
import io.mpos.process.steps.tip.ProcessStep;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.transactionprovider.processparameters.steps.TransactionProcessParametersStep;

import java.util.Iterator;
import java.util.Set;

public class ProcessStepRunner {
    private ProcessStepContext context;
    private StepCallbacks finishListener;
    private StepScheduler stepFactory;
    private ProcessStep currentStep;

    public ProcessStepRunner(StepScheduler stepFactory, StepCallbacks finishListener, ProcessStepContext context) {
        this.stepFactory = stepFactory;
        this.finishListener = finishListener;
        this.context = context;
    }

    /**
     * Re-entered from each step's success callback on the same iterator, so steps run in the set's
     * iteration order.
     */
    private void runStep(final Iterator<TransactionProcessParametersStep> steps) {
        if (steps.hasNext()) {
            SuccessFailureListener listener = new SuccessFailureListener() {
                @Override
                public void onFailure(MposError error) {
                    finishListener.onStepsFailed(error);
                }

                @Override
                public void onSuccess(Object data) {
                    runStep(steps);
                }
            };

            TransactionProcessParametersStep step = steps.next();
            currentStep = stepFactory.createStep(step);
            currentStep.askForTip(context, listener);
        } else {
            finishListener.onStepsCompleted();
        }
    }

    /**
     * Aborts only the latest step; it stays set after the chain ends.
     */
    public void cancel() {
        if (currentStep != null) {
            currentStep.abort();
        }
    }

    public void start(Set<TransactionProcessParametersStep> steps) {
        runStep(steps.iterator());
    }
}
