// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessory.mock.payment;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;

public class MockAccessory extends AbstractPaymentAccessory {
    public MockAccessory(CommunicationModule a0) { super(a0); }
}
