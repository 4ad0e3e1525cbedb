// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

public interface AccessoryConnectionStateListener {
    void onAccessoryConnectSuccess(Accessory a0);
    void onAccessoryConnectFailure(MposError a0);
    void onAccessoryDisconnectSuccess(Accessory a0);
    void onAccessoryDisconnectFailure(Accessory a0, MposError a1);
    void onAccessoryCancelConnectSuccess(Accessory a0);
    void onAccessoryCancelConnectFailure(Accessory a0, MposError a1);
}
