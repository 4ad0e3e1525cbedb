// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.whitelist;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.transactions.DefaultTransaction;

public class PinRequestOperation {
    public PinRequestOperation(VerifoneE105PaymentAccessory a0, DefaultTransaction a1, CardProcessingRequestPINListener a2) {}
    public void execute() {}
}
