// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.core.mock.provider.factory;

import io.mpos.provider.Provider;
import io.mpos.shared.provider.WhitelistAccessory;
import java.util.Collections;
import java.util.Set;

public class WhitelistFactory {
    public WhitelistFactory(Provider a0) {}
    public Set<WhitelistAccessory> createWhitelist(Object a0) { return Collections.singleton(new WhitelistAccessory("MOCK0001")); }
}
