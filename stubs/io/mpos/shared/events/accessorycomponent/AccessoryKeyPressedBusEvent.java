// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.payment.PaymentAccessory;

public class AccessoryKeyPressedBusEvent {
    public AccessoryKeyPressedBusEvent(PaymentAccessory a0, AccessoryKeyEvent a1) {}
}
