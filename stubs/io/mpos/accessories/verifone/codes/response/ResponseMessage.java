// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.codes.response;

import io.mpos.accessories.verifone.codes.DeviceCode;
import io.mpos.accessories.verifone.codes.StatusWord;
import io.mpos.errors.MposError;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;

public abstract class ResponseMessage implements io.mpos.accessories.verifone.protocol.responses.ResponseMessage {
    public ResponseMessage(byte[] a0) {}
    public DeviceCode getEvent() { return null; }
    protected void parseTlv(PrimitiveTlv a0) {}
    public boolean isCallbackCommand() { return false; }
    public byte[] getPayload() { return null; }
    public void parseTlvs(TlvObject[] a0) {}
    public StatusWord getStatus() { return null; }
    public DeviceCode getDeviceCode() { return null; }
    public boolean isSuccess() { return false; }
    public MposError getError() { return null; }
}
