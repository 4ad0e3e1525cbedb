// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.provider;

public class ProviderLocalConfiguration {
    public boolean isShowNFCUpgradeScreen() { return false; }
    public boolean isAccessoryUpdatedCheckEnabled() { return false; }
}
