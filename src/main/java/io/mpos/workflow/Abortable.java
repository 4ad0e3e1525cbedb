/*
 * Declares how a running operation is aborted, either on request or after an accessory
 * disconnects.
 */
package io.mpos.workflow;

import io.mpos.internal.workflow.abort.AbortListener;

public interface Abortable {

	void abort(final AbortListener abortListener);

	void abortAsResultOfAccessoryDisconnect();

	boolean canBeAborted();

}
