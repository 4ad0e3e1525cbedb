// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared;

import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptionsFactory;

public class MposHelper {
    public static ProviderOptionsFactory getProviderOptionsFactory() { return new ProviderOptionsFactory(); }
    public static Provider getSharedProvider() { return null; }
    public static void setSharedProvider(Provider a0) {}
    public static void clearSharedProvider() {}
}
