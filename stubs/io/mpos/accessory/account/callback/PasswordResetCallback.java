// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessory.account.callback;

import io.mpos.errors.MposError;

public interface PasswordResetCallback {
    void success();
    void failure(MposError a0);
}
