// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.errors.MposError;

public interface AccessoryUpdateListener {
    void onAccessoryCheckUpdateSuccess(Accessory a0, AccessoryUpdateRequirement a1);
    void onAccessoryCheckUpdateFailure(Accessory a0, MposError a1);
    void onAccessoryUpdateSuccess(Accessory a0);
    void onAccessoryUpdateFailure(Accessory a0, MposError a1);
}
