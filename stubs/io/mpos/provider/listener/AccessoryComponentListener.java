// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;

public interface AccessoryComponentListener {
    void onDisplayUpdate(String[] a0, DisplayUpdateType a1, DisplayUpdateSupport a2);
    void onAccessoryStateChange(Accessory a0, AccessoryState a1);
    void onAccessoryCardEvent(Accessory a0, AccessoryCardEvent a1);
    void onAccessoryKeyEvent(Accessory a0, AccessoryKeyEvent a1);
    void onAccessoryBatteryEvent(Accessory a0, AccessoryBatteryState a1, int a2);
}
