// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.payment.PaymentAccessory;

public class AccessoryCardStateChangedBusEvent {
    public AccessoryCardStateChangedBusEvent(PaymentAccessory a0, AccessoryCardEvent a1) {}
}
