// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.internal.processors.impl;

import io.mpos.accessory.account.callback.LoginCallback;
import io.mpos.accessory.account.callback.PasswordResetCallback;
import io.mpos.internal.processors.AccountProcessor;
import io.mpos.internal.processors.ProcessorServices;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;

public class AccountProcessorImpl implements AccountProcessor {
    public AccountProcessorImpl(DeviceInformation a0, ProcessorServices a1, AssetsLoader a2, ProviderMode a3) {}
    public void login(String a0, String a1, String a2, LoginCallback a3) {}
    public void requestPasswordReset(String a0, String a1, PasswordResetCallback a2) {}
}
