// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;
import java.util.Locale;

public class BluetoothBuilder {
    public AccessoryFamily accessoryFamily;
    public String[] idleText;
    public Locale locale;
    public boolean keepAlive;
    public String bluetoothAddressPrefix;
    public String bluetoothNamePrefix;
    public BluetoothBuilder(AccessoryFamily a0) {}
}
