// Stand-in for the io.mpos SDK's mock link (not served): there is no device behind it, so it connects and disconnects at once.
package io.mpos.accessory.mock;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

public class MockCommunicationModule extends CommunicationModule {
    public MockCommunicationModule(AccessoryParameters a0) { super(a0); }

    @Override
    public void connect(CommunicationDelegate delegate, SuccessFailureListener listener) {
        mDelegate = delegate;
        setConnectionState(AccessoryConnectionState.CONNECTED);
        listener.onSuccess(null);
    }

    @Override
    public void disconnect(SuccessFailureListener listener) {
        setConnectionState(AccessoryConnectionState.DISCONNECTED);
        listener.onSuccess(null);
    }
}
