// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.events;

import io.mpos.shared.events.accessorycomponent.AccessoryBatteryStateChangedBusEvent;
import io.mpos.shared.events.accessorycomponent.AccessoryCardStateChangedBusEvent;
import io.mpos.shared.events.accessorycomponent.AccessoryKeyPressedBusEvent;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.events.providercomponent.AccessoryStateChangedBusEvent;
import io.mpos.shared.events.providercomponent.TransactionStateChangedBusEvent;

public class BusProvider {
    public void post(AccessoryDisplayedTextUpdateBusEvent a0) {}
    public void post(AccessoryStateChangedBusEvent a0) {}
    public void post(AccessoryBatteryStateChangedBusEvent a0) {}
    public void post(AccessoryCardStateChangedBusEvent a0) {}
    public void post(AccessoryKeyPressedBusEvent a0) {}
    public void post(TransactionStateChangedBusEvent a0) {}
    public static BusProvider getInstance() { return null; }
}
