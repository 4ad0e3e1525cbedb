// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;

public interface AccessoryDisconnectListener2 {
    void onStatusChanged(AccessoryProcess a0, Accessory a1, AccessoryProcessDetails a2);
    void onCompleted(AccessoryProcess a0, Accessory a1, AccessoryProcessDetails a2);
}
