// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.whitelist;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;

public class EncryptionStatusOperation {
    public EncryptionStatusOperation(VerifoneE105PaymentAccessory a0, EncryptionGetStatusListener a1) {}
    public void execute() {}
}
