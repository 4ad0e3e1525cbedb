// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothAccessoryOptionsFilters {
    public static UUID IAP_BLUETOOTH_UUID;
    public Set<Integer> getRequiredDeviceClasses() { return null; }
    public String getRequiredAddressPrefix() { return null; }
    public String getRequiredNamePrefix() { return null; }
    public int getPreferredExcludedServices() { return 0; }
    public List<String> getPreferredNamePrefixes() { return null; }
    public List<String> getPreferredAddressPrefixes() { return null; }
}
