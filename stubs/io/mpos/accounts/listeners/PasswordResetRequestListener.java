// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accounts.listeners;

import io.mpos.errors.MposError;

public interface PasswordResetRequestListener {
    void onPasswordResetRequestSuccessful(String a0);
    void onPasswordResetRequestFailure(String a0, MposError a1);
}
