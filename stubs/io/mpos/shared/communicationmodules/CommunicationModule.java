// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.communicationmodules;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.sewoo.SewooAccessory;
import io.mpos.accessories.sewoo.b.ReceiptRenderer;
import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;

public abstract class CommunicationModule {
    public AccessoryConnectionType mConnectionType;
    public CommunicationDelegate mDelegate;
    public AccessoryParameters mAccessoryParameters;
    public AccessoryConnectionState mConnectionState;
    public CommunicationModule(AccessoryParameters a0) { mAccessoryParameters = a0; mConnectionState = AccessoryConnectionState.DISCONNECTED; }
    public void connect(CommunicationDelegate a0, SuccessFailureListener a1) {}
    public void connect(SewooAccessory a0, SuccessFailureListener a1) {}
    public void connect(VerifoneE105PaymentAccessory a0, SuccessFailureListener a1) {}
    public void disconnect(SuccessFailureListener a0) {}
    public AccessoryParameters getAccessoryParameters() { return mAccessoryParameters; }
    public void sendData(byte[] a0) {}
    public void setConnectionState(AccessoryConnectionState a0) { mConnectionState = a0; }
    public AccessoryConnectionState getConnectionState() { return mConnectionState; }
    public void printTemplate(ReceiptRenderer a0) {}
    public void setCommunicationDelegate(CommunicationDelegate a0) {}
}
