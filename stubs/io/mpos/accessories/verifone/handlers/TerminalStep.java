// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.TerminalCommand;
import io.mpos.accessories.verifone.whitelist.CommandStep;
import io.mpos.accessories.verifone.whitelist.WhitelistConfigurator;

public class TerminalStep extends ResponseHandler {
    public TerminalStep(VerifoneE105PaymentAccessory a0, WhitelistConfigurator a1) { super((VerifoneE105PaymentAccessory) null, (CommandStep) null); }
    public void setCommand(TerminalCommand a0) {}
    public void setNext(Object a0, ResponseHandler a1) {}
}
