// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessory.account.callback;

import io.mpos.errors.MposError;

public interface LoginCallback {
    void success(String a0, String a1);
    void failure(MposError a0);
}
