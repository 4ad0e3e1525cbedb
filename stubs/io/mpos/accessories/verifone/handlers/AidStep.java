// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.codes.response.AidTlvSelector;
import io.mpos.accessories.verifone.command.AidCommand;
import io.mpos.accessories.verifone.whitelist.CommandStep;
import io.mpos.accessories.verifone.whitelist.WhitelistConfigurator;

public class AidStep extends ResponseHandler {
    public AidStep(VerifoneE105PaymentAccessory a0, WhitelistConfigurator a1) { super((VerifoneE105PaymentAccessory) null, (CommandStep) null); }
    public void setCommand(AidCommand a0) {}
    public void setNext(AidTlvSelector a0, ResponseHandler a1) {}
}
