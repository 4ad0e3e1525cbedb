// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.errors.MposError;

public interface AccessoryBatteryStatusUpdateListener {
    void failure(Accessory a0, MposError a1);
    void success(Accessory a0, AccessoryBatteryState a1, int a2);
    void update(Accessory a0, AccessoryBatteryState a1, int a2);
}
