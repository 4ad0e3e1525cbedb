// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryDetails;

public class DefaultAccessoryDetails implements AccessoryDetails {
    private final String serialNumber;
    public DefaultAccessoryDetails(String a0, String a1, String a2, String a3) { serialNumber = a0; }
    public Object getSerialNumber() { return serialNumber; }
}
