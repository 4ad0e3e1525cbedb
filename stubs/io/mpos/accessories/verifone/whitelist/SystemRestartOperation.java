// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.whitelist;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;

public class SystemRestartOperation {
    public SystemRestartOperation(VerifoneE105PaymentAccessory a0, SystemRestartListener a1) {}
    public void execute() {}
}
