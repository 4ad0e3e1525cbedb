// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

public abstract class AbstractStatusModule {
    public PaymentAccessory mAccessory;
    public AbstractStatusModule(PaymentAccessory a0) {}
    public void attachToAccessoryStatusUpdates(AccessoryStatusUpdateListener a0) {}
    public void attachToBatteryStatusUpdates(AccessoryBatteryStatusUpdateListener a0) {}
    public void attachToCardStatusUpdates(AccessoryCardStatusUpdateListener a0) {}
    public void attachToKeyPressedUpdates(AccessoryKeyUpdateListener a0) {}
    public void attachToPinUpdates(AccessoryPinUpdateListener a0) {}
}
