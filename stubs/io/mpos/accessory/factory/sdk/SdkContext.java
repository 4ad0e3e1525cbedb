// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessory.factory.sdk;

import android.content.Context;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;

public class SdkContext {
    private final Context context;
    public SdkContext(Context a0) { context = a0; }
    public Context getContext() { return context; }
    public DeviceInformation getDeviceInformation() { return null; }
    public AssetsLoader getAssetsLoader() { return null; }
}
