// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.transactionprovider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryUpdateListener;

public class DefaultAccessoryModule {
    public AccessoryProcess connectToAccessory(AccessoryParameters a0, AccessoryConnectListener a1) { return null; }
    public void disconnectFromAccessory(Accessory a0, AccessoryDisconnectListener2 a1) {}
    public AccessoryProcess updateAccessory(Accessory a0, AccessoryUpdateListener a1) { return null; }
    public boolean isConnected(AccessoryParameters a0) { return false; }
    public boolean isConnected(Accessory a0) { return false; }
    public void internalDisconnectFromAccessory(Accessory a0, AccessoryDisconnectListener2 a1) {}
    public Accessory getConnectedAccessory(AccessoryParameters a0) { return null; }
    public boolean isConnected() { return false; }
    public Accessory getConnectedAccessory() { return null; }
}
