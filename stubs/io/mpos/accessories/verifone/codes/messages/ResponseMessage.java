// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.codes.messages;

import io.mpos.accessories.verifone.codes.DeviceCode;
import io.mpos.accessories.verifone.codes.StatusWord;

public class ResponseMessage {
    public StatusWord getStatusWord() { return null; }
    public DeviceCode getDeviceCode() { return null; }
}
