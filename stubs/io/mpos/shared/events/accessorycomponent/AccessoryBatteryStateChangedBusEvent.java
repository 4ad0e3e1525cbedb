// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.payment.PaymentAccessory;

public class AccessoryBatteryStateChangedBusEvent {
    public AccessoryBatteryStateChangedBusEvent(PaymentAccessory a0, AccessoryBatteryState a1, int a2) {}
}
