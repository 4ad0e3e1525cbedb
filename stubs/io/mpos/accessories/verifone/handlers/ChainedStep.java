// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.codes.response.InitialCondition;
import io.mpos.accessories.verifone.whitelist.WhitelistConfigurator;

public class ChainedStep {
    public ChainedStep(VerifoneE105PaymentAccessory a0, WhitelistConfigurator a1) {}
    public void start(InitialCondition a0, ResponseHandler a1) {}
    public void run() {}
}
