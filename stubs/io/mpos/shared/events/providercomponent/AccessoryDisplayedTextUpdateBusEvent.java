// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.events.providercomponent;

import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;

public class AccessoryDisplayedTextUpdateBusEvent {
    public final String[] text;
    public final DisplayUpdateType type;
    public final DisplayUpdateSupport support;
    public AccessoryDisplayedTextUpdateBusEvent(String[] a0, DisplayUpdateType a1, DisplayUpdateSupport a2) { text = a0; type = a1; support = a2; }
}
