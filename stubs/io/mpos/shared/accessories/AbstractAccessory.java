// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

public abstract class AbstractAccessory {
    public AccessoryType mAccessoryType;
    public AccessoryFamily mAccessoryFamily;
    public CommunicationModule mCommunicationModule;
    public AbstractAccessory(CommunicationModule a0) {}
    public void connect(SuccessFailureListener a0) {}
    public void setIdleScreenText(String[] a0) {}
    protected void handleQueuedData() {}
    public void disconnect(SuccessFailureListener a0) {}
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType a0) { return null; }
    public AccessoryParameters getAccessoryParameters() { return null; }
    public String[] getIdleScreenText() { return null; }
}
