/*
 * An abortable, interactive workflow that is started with an EMV transaction listener.
 */
package io.mpos.workflow;

import io.mpos.quickchip.EmvTransactionListener;
import io.mpos.shared.workflows.WorkflowInteraction;

public interface Workflow extends Abortable, WorkflowInteraction {

    void start(EmvTransactionListener emvTransactionListener);
}
