// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.displayupdate;

import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;

public class DefaultDisplayUpdateSupportFactory {
    public DefaultDisplayUpdateSupportFactory() {}
    public DefaultPINDisplayUpdateSupport createPINDisplayUpdateSupport(DisplayUpdateSupport a0) { return null; }
}
