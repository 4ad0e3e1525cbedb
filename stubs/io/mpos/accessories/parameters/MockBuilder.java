// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;
import java.util.Locale;

public class MockBuilder {
    public String[] idleText;
    public Locale locale;
    public boolean keepAlive;
    public MockBuilder(AccessoryFamily a0) {}
    public AccessoryParameters build() { return new AccessoryParameters(this); }
}
