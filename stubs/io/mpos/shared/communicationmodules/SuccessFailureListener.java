// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.communicationmodules;

import io.mpos.errors.MposError;

public interface SuccessFailureListener {
    void onFailure(MposError a0);
    void onSuccess(Object a0);
}
