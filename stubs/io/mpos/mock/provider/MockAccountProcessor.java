// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.mock.provider;

import io.mpos.accessory.account.callback.LoginCallback;
import io.mpos.accessory.account.callback.PasswordResetCallback;
import io.mpos.internal.processors.AccountProcessor;
import io.mpos.provider.ProviderMode;

public class MockAccountProcessor implements AccountProcessor {
    public MockAccountProcessor(ProviderMode a0) {}
    public void login(String a0, String a1, String a2, LoginCallback a3) {}
    public void requestPasswordReset(String a0, String a1, PasswordResetCallback a2) {}
}
