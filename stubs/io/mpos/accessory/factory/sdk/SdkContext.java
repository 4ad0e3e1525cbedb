// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessory.factory.sdk;

import android.content.Context;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;

public class SdkContext {
    public SdkContext(Context a0) {}
    public DeviceInformation getDeviceInformation() { return null; }
    public AssetsLoader getAssetsLoader() { return null; }
}
