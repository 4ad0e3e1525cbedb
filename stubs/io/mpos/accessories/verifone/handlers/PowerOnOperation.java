// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.modules.PowerOnListener;

public class PowerOnOperation {
    public PowerOnOperation(VerifoneE105PaymentAccessory a0, PowerOnListener a1) {}
    public void execute() {}
}
