// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessory.mock;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.shared.communicationmodules.CommunicationModule;

public class MockCommunicationModule extends CommunicationModule {
    public MockCommunicationModule(AccessoryParameters a0) { super(a0); }
}
