// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.whitelist.CommandStep;

public class FallbackStep extends ResponseHandler {
    public FallbackStep(VerifoneE105PaymentAccessory a0, CommandStep a1) { super(a0, a1); }
    public void run() {}
}
