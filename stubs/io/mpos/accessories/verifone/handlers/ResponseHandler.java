// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.callback.request.FlagsCallbackRequest;
import io.mpos.accessories.verifone.codes.response.CapkeyTlvSelector;
import io.mpos.accessories.verifone.protocol.commands.Command;
import io.mpos.accessories.verifone.protocol.responses.ResponseMessage;
import io.mpos.accessories.verifone.whitelist.CommandStep;

public abstract class ResponseHandler {
    public VerifoneE105PaymentAccessory accessory;
    public ResponseHandler(VerifoneE105PaymentAccessory a0, CommandStep a1) {}
    public void handleResponse(byte[] a0) {}
    protected ResponseMessage parseResponse(byte[] a0) { return null; }
    protected Command createCommand() { return null; }
    public void send(FlagsCallbackRequest a0) {}
    public void send(Command a0) {}
    public void execute() {}
    public Command createDefaultCommand() { return null; }
    public void setNext(Object a0, ResponseHandler a1) {}
    public void setNext(CapkeyTlvSelector a0, FallbackStep a1) {}
}
