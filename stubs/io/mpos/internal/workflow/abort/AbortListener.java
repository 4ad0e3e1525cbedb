// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.internal.workflow.abort;

import io.mpos.errors.MposError;

public interface AbortListener {
    void success();
    void failure(MposError a0);
}
