/*
 * Wraps Android Bluetooth discovery and connection for accessories. It loads and persists the
 * address of the last chosen device in the default SharedPreferences. It filters discovered device
 * lists in place through BluetoothFilteringHelper and sorts them best-first by that helper's
 * scores, handing it the stored address first. connectSocket opens an RFCOMM socket on the Serial
 * Port Profile UUID and falls back to a reflective channel-1 socket when the standard connect
 * fails.
 */
package io.mpos.comlinks.bluetooth.discovery;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.mpos.shared.helper.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class BluetoothHelper {

    private BluetoothFilteringHelper filteringHelper;
    private SharedPreferences preferences;
    private String lastBestAddress;

    /**
     * Standard Serial Port Profile UUID; BluetoothFilteringHelper also accepts it as a match for
     * any requested service UUID.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    public BluetoothHelper(Context context, BluetoothFilteringHelper filteringHelper) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Restores the address that saveLastBestAddress stored under the same key, or null when
        // nothing has been saved yet.
        this.lastBestAddress = preferences.getString("MPOS:BH:LBD", null);
        this.filteringHelper = filteringHelper;
    }

    public String describeDevice(BluetoothDevice device) {
        return String.format("[%s] %s", device.getAddress(), device.getName());
    }

    public void saveLastBestAddress(String address) {
        // Null is ignored, so the previous address is kept. apply writes asynchronously, while the
        // field updates at once and takes effect at the next sortDevices.
        if (address != null) {
            preferences.edit().putString("MPOS:BH:LBD", address).apply();
            this.lastBestAddress = address;
        }
    }

    /**
     * Removes non-matching devices from the caller's own list through the iterator, so the list
     * must support remove.
     */
    public void filterDevices(List devices) {
        Iterator deviceIterator = devices.iterator();
        while(deviceIterator.hasNext()) {
            BluetoothDevice device = (BluetoothDevice) deviceIterator.next();
            Log.d("BluetoothHelper", "Probing device:" + device.toString() + " device class:" + device.getBluetoothClass().getDeviceClass());
            if (!this.filteringHelper.matchesFilters(device)) {
                deviceIterator.remove();
            }
        }
    }

    public BluetoothSocket connectSocket(BluetoothDevice device) throws IOException {
        // The secure RFCOMM attempt comes first; any exception from connect, not only IOException,
        // triggers the fallback.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            socket.connect();
            Log.t("BluetoothHelper", "connected using normal API socket");
        } catch (Exception e) {
            closeQuietly(socket);
            try {
                // The insecure socket is never connected; it only supplies the remote device on
                // which the hidden method is looked up and invoked.
                socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                // Fall back to the hidden createRfcommSocket(int) on channel 1
                Method method = socket.getRemoteDevice().getClass().getMethod("createRfcommSocket", int.class);
                // Kept so it can be closed once the reflective socket has replaced it.
                BluetoothSocket insecureSocket = socket;
                socket = (BluetoothSocket) method.invoke(socket.getRemoteDevice(), 1);
                closeQuietly(insecureSocket);
                socket.connect();
                Log.t("BluetoothHelper", "connected using fallback socket");
            } catch (InvocationTargetException e1) {
                Log.w("BluetoothHelper", "fallback connection failed: " + e1.getLocalizedMessage(), e1);
                closeQuietly(socket);
                throw new IOException("fallback connection failed", e1);
            } catch (NoSuchMethodException e1) {
                Log.w("BluetoothHelper", "fallback connection failed: " + e1.getLocalizedMessage(), e1);
                closeQuietly(socket);
                throw new IOException("fallback connection failed", e1);
            } catch (IllegalAccessException e1) {
                Log.w("BluetoothHelper", "fallback connection failed: " + e1.getLocalizedMessage(), e1);
                closeQuietly(socket);
                throw new IOException("fallback connection failed", e1);
            } catch (IOException e1) {
                // An IOException from the fallback connect closes that socket and propagates
                // unchanged.
                closeQuietly(socket);
                throw e1;
            }
        }

        return socket;
    }

    /**
     * Called on every failure path to release a half-open socket; a close error is swallowed so
     * the original error is the one reported.
     */
    private static void closeQuietly(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // nothing more to do
        }
    }

    public void sortDevices(List devices) {
        // The filtering helper scores against its own copy of the address, so that copy is
        // refreshed before every sort.
        this.filteringHelper.setLastBestAddress(lastBestAddress);
        Collections.sort(devices, new Comparator() {
            private int compareDevices(BluetoothDevice lhs, BluetoothDevice rhs) {
                Integer score1 = filteringHelper.scoreDevice(lhs);
                Integer score2 = filteringHelper.scoreDevice(rhs);
                // The reversed arguments sort by descending score, and because Collections.sort is
                // stable, equal scores keep their input order. Scores are recomputed and logged on
                // each comparison.
                return score2.compareTo(score1);
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareDevices((BluetoothDevice) lhs, (BluetoothDevice) rhs);
            }
        });
    }

    public BluetoothDevice acceptDevice(BluetoothDevice device) {
        // Returns the device itself when it passes the hard filters, otherwise null.
        return !filteringHelper.matchesFilters(device) ? null : device;
    }
}
