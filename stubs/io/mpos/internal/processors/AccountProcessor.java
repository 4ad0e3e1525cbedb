// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.internal.processors;

import io.mpos.accessory.account.callback.LoginCallback;
import io.mpos.accessory.account.callback.PasswordResetCallback;

public interface AccountProcessor {
    void login(String a0, String a1, String a2, LoginCallback a3);
    void requestPasswordReset(String a0, String a1, PasswordResetCallback a2);
}
