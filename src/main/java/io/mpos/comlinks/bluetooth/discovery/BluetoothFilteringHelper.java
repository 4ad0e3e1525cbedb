/*
 * Decides which Bluetooth devices qualify as accessories and ranks the ones that do.
 * matchesFilters treats the required device class, address prefix and name prefix from a
 * BluetoothAccessoryOptionsFilters as hard filters. scoreDevice adds points for the last-best
 * address, a known service UUID, the absence of excluded services and preferred prefixes. The
 * last-best address is pushed in through setLastBestAddress, and it must be set before scoring for
 * that bonus to apply.
 */
package io.mpos.comlinks.bluetooth.discovery;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.ParcelUuid;

import io.mpos.shared.accessories.BluetoothAccessoryOptionsFilters;
import io.mpos.shared.helper.Log;

import java.util.UUID;

public class BluetoothFilteringHelper {

    private BluetoothAccessoryOptionsFilters filters;
    private String lastBestAddress;

    public BluetoothFilteringHelper(BluetoothAccessoryOptionsFilters filters) {
        this.filters = filters;
    }

    @SuppressLint("NewApi")
    private boolean hasServiceUuid(BluetoothDevice device, UUID uuid) {
        // Below API level 15 (ICE_CREAM_SANDWICH_MR1) the device's UUIDs are not read and the
        // check reports false, so such devices never earn the UUID point.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return containsUuid(device.getUuids(), uuid);
        } else {
            return false;
        }
    }

    private boolean startsWithIgnoreCase(String subject, String prefix) {
        return subject.toLowerCase().startsWith(prefix.toLowerCase());
    }

    /**
     * A match on either the requested UUID or SPP_UUID counts. A null array counts as a match,
     * while an empty array does not.
     */
    private boolean containsUuid(ParcelUuid[] uuids, UUID uuid) {
        boolean uuidFound = true;
        if (uuids != null) {
            uuidFound = false;
            for (ParcelUuid parcelUuid : uuids) {
                if (parcelUuid.getUuid().equals(uuid) || parcelUuid.getUuid().equals(BluetoothHelper.SPP_UUID)) {
                    uuidFound = true;
                    break;
                }
            }
        }
        return uuidFound;
    }

    public void setLastBestAddress(String lastBestAddress) {
        this.lastBestAddress = lastBestAddress;
    }

    public boolean matchesFilters(BluetoothDevice device) {
        // A null requirement is skipped, and the first required value the device fails returns
        // false. Address and name prefixes compare case-insensitively, and a device with no name
        // fails whenever a name prefix is required.
        if (filters.getRequiredDeviceClasses() == null || filters.getRequiredDeviceClasses().contains(device.getBluetoothClass().getDeviceClass())) {

        } else {
            return false;
        }
        if (filters.getRequiredAddressPrefix() == null || startsWithIgnoreCase(device.getAddress(), filters.getRequiredAddressPrefix())) {

        } else {
            return false;
        }
        if (filters.getRequiredNamePrefix() == null || (device.getName() != null && startsWithIgnoreCase(device.getName(), filters.getRequiredNamePrefix()))) {

        } else {
            return false;
        }
        return true;
    }

    public int scoreDevice(BluetoothDevice device) {
        int score = 0;
        try {
            if (device.getAddress().equals(lastBestAddress)) {
                // Worked example: a device at the last-best address that offers SPP, lacks the
                // excluded services and matches one preferred name prefix scores 5 + 1 + 1 + 1 =
                // 8.
                score = 5;
            }
            if (hasServiceUuid(device, BluetoothAccessoryOptionsFilters.IAP_BLUETOOTH_UUID)) {
                score++;
            }
            // hasService is true if the device class has any of the given service bits, so the
            // point is earned only when it has none of them.
            if (!device.getBluetoothClass().hasService(filters.getPreferredExcludedServices())) {
                score++;
            }
            // Each matching preferred prefix adds one point, so overlapping prefixes such as "MP"
            // and "MPOS" both count.
            for (String prefix : filters.getPreferredNamePrefixes()) {
                score = device.getName() != null && startsWithIgnoreCase(device.getName(), prefix) ? score + 1 : score;
            }
            for (String prefix : filters.getPreferredAddressPrefixes()) {
                score = startsWithIgnoreCase(device.getAddress(), prefix) ? score + 1 : score;
            }
        }
        catch (Exception e) {
            // An exception stops scoring at that step, and the points gathered up to then are
            // still logged and returned.
            Log.e("BluetoothFilteringHelper", "exception thrown=", e);
        }
        Log.i("BluetoothFilteringHelper", "device=" + device.toString() + " score=" + score);
        return score;
    }
}
