// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
// Runs the first commit's connect, update and disconnect processes against the provider's connected accessory.
package io.mpos.shared.transactionprovider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.cardprocess.ConnectToAccessoryProcess;
import io.mpos.cardprocess.DisconnectAccessoryProcess;
import io.mpos.cardprocess.UpdateAccessoryProcess;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryUpdateListener;

public class DefaultAccessoryModule {
    private final DefaultProvider provider;
    public DefaultAccessoryModule(DefaultProvider provider) { this.provider = provider; }
    public AccessoryProcess connectToAccessory(AccessoryParameters a0, AccessoryConnectListener a1) {
        ConnectToAccessoryProcess process = new ConnectToAccessoryProcess(provider, this, a0, a1);
        process.start();
        return process;
    }
    public void disconnectFromAccessory(Accessory a0, AccessoryDisconnectListener2 a1) { new DisconnectAccessoryProcess(provider, this, a0, a1).start(); }
    public AccessoryProcess updateAccessory(Accessory a0, AccessoryUpdateListener a1) {
        UpdateAccessoryProcess process = new UpdateAccessoryProcess(provider, this, a0, a1);
        process.start();
        return process;
    }
    public boolean isConnected(AccessoryParameters a0) { return isConnected() && a0.equals(((AbstractPaymentAccessory) getConnectedAccessory()).mCommunicationModule.getAccessoryParameters()); }
    public boolean isConnected(Accessory a0) { return a0 != null && a0 == getConnectedAccessory() && isConnected(); }
    public void internalDisconnectFromAccessory(Accessory a0, AccessoryDisconnectListener2 a1) { disconnectFromAccessory(a0, a1); }
    public Accessory getConnectedAccessory(AccessoryParameters a0) { return isConnected(a0) ? getConnectedAccessory() : null; }
    public boolean isConnected() { return getConnectedAccessory() != null && getConnectedAccessory().getConnectionState() == AccessoryConnectionState.CONNECTED; }
    public Accessory getConnectedAccessory() { return provider.getConnectedAccessory(); }
}
