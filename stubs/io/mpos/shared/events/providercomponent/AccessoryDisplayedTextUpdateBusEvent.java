// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.events.providercomponent;

import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.shared.accessories.displayupdate.DefaultDisplayUpdateSupport;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;

public class AccessoryDisplayedTextUpdateBusEvent {
    public AccessoryDisplayedTextUpdateBusEvent(String[] a0, DisplayUpdateType a1, DefaultPINDisplayUpdateSupport a2) {}
    public AccessoryDisplayedTextUpdateBusEvent(String[] a0, DisplayUpdateType a1, DefaultDisplayUpdateSupport a2) {}
}
