// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accounts.listeners;

import io.mpos.errors.MposError;

public interface LoginListener {
    void onLoginSuccessful(String a0, String a1, String a2);
    void onLoginFailure(String a0, MposError a1);
}
