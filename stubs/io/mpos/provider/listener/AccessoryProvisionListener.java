// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

public interface AccessoryProvisionListener {
    void onAccessoryProvisionSuccess(Accessory a0);
    void onAccessoryProvisionFailure(Accessory a0, MposError a1);
}
