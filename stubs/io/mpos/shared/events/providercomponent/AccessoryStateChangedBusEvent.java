// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.events.providercomponent;

import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.payment.PaymentAccessory;

public class AccessoryStateChangedBusEvent {
    public AccessoryStateChangedBusEvent(PaymentAccessory a0, AccessoryState a1) {}
}
