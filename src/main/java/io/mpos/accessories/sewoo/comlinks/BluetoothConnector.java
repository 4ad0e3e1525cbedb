/*
 * Finds a printer over Bluetooth and opens the shared SPP channel to it, reporting each outcome to
 * a ConnectionListener. startDiscovery first tries paired devices whose address the channel
 * supports and whose name starts with the prefix. If none match, it starts an adapter scan and
 * connects to the first matching device found. Each attempt runs on a ConnectThread; a failed
 * attempt moves on to the next remaining candidate, and a successful one starts an IdleThread and
 * tells the listener. Several methods are synchronized, and the candidate list is a synchronized
 * list, because the caller, the broadcast receiver and the worker threads all touch them.
 */
package io.mpos.accessories.sewoo.comlinks;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import thirdparty.device.bluetooth.channel.BluetoothSppChannel;
import thirdparty.device.concurrent.worker.IdleTask;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Discovers, connects to and disconnects from a Sewoo printer via Bluetooth.
 */
public class BluetoothConnector {

    private final Context context;

    /**
     * At most one worker of each kind is held; each method that starts a worker first cancels or
     * unregisters the current ones.
     */
    private IdleThread idleThread;
    private ConnectThread connectThread;
    private DiscoveryThread discoveryThread;
    private final BluetoothAdapter bluetoothAdapter;

    private String deviceNamePrefix;

    private int state; // 1 - idle, 2 - connecting, 3 - connected
    /**
     * Holds matching paired devices not yet tried; discover fills it and a failed connect takes
     * the next one from the front.
     */
    private List candidateDevices;
    private final ConnectionListener listener;
    private BluetoothSppChannel channel;

    public BluetoothConnector(Context context, ConnectionListener listener, String namePrefix) {
        this.candidateDevices = Collections.synchronizedList(new LinkedList<BluetoothDevice>());
        this.context = context;
        this.listener = listener;
        // A null prefix falls back to the default name prefix used by matchesDevice.
        this.deviceNamePrefix = namePrefix == null ? "Mobile Printer" : namePrefix;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The error reaches the listener from inside the constructor, before the caller has the
        // new object; construction still goes on.
        if (this.bluetoothAdapter == null || !this.bluetoothAdapter.isEnabled()) {
            MposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Bluetooth is deactivated -> abort");
            notifyError(error);
        }

        this.state = 1;
        this.channel = BluetoothSppChannel.getInstance();
    }

    private synchronized void setState(int state) {
        Log.d("SewooBluetoothDoctor", "setState() " + this.state + " -> " + state);
        this.state = state;
    }

    /**
     * Dropping the discovery receivers first stops further scan results from starting rival
     * connects. Any earlier connect and idle workers are then cancelled so only the new
     * ConnectThread runs. A failing ConnectThread also calls this method to try the next
     * candidate.
     */
    private synchronized void connectTo(BluetoothDevice device) {
        Log.d("SewooBluetoothDoctor", "connect to: " + device.toString());

        setState(2);

        if (discoveryThread != null) {
            discoveryThread.unregisterReceivers();
            discoveryThread = null;
        }


        if (this.state == 2) {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }

        if (idleThread != null) {
            idleThread.cancel();
            idleThread = null;
        }

        // Start the thread to connect with the given device
        connectThread = new ConnectThread(device);
        // ConnectThread opens the channel on its own thread. A failed open retries the next
        // candidate through connectTo.
        connectThread.start();
    }


    /**
     * Called on the ConnectThread once the channel is open. The idle worker is started and state
     * becomes 3 before the listener hears of the connection.
     */
    private synchronized void onSocketConnected(BluetoothDevice device) {
        Log.d("SewooBluetoothDoctor", "connected");

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (idleThread != null) {
            idleThread.cancel();
            idleThread = null;
        }

        idleThread = new IdleThread();
        idleThread.start();

        setState(3);

        handleConnected(device);
    }

    void handleConnected(BluetoothDevice device) {
        Log.d("SewooBluetoothDoctor", "handleConnected");
        if (listener != null) {
            listener.onConnected();
        }
    }

    void notifyError(MposError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    public boolean isConnected() {
        return this.channel.isConnected();
    }

    /**
     * Runs the IdleTask on its own thread while connected; cancel interrupts it only when it is
     * still running.
     */
    private class IdleThread extends Thread {

        public IdleThread() {
            super(new IdleTask());
        }

        public void cancel() {
            if (this.isAlive()) {
                this.interrupt();
            }
        }
    }

    /**
     * Stops every worker, then creates a DiscoveryThread. Its constructor registers the broadcast
     * receiver, and its start runs discover on this calling thread, so a first connect to a paired
     * device may already begin before this method returns.
     */
    public synchronized void startDiscovery() {
        Log.d("SewooBluetoothDoctor", "discover...");

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (idleThread != null) {
            idleThread.cancel();
            idleThread = null;
        }

        if (discoveryThread != null) {
            discoveryThread.unregisterReceivers();
            discoveryThread = null;
        }

        discoveryThread = new DiscoveryThread();
        discoveryThread.start();
    }


    /**
     * Unlike the other entry points, this is not synchronized. After all workers are stopped the
     * channel is closed; the listener gets onDisconnected only if close succeeds, and otherwise it
     * gets an accessory error.
     */
    public void disconnect() {
        setState(1);
        Log.d("SewooBluetoothDoctor", "disconnect");

        if (idleThread != null) {
            idleThread.cancel();
            idleThread = null;
        }

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (discoveryThread != null) {
            discoveryThread.unregisterReceivers();
            discoveryThread = null;
        }

        try {
            this.channel.close();
            if (listener != null) {
                listener.onDisconnected();
            }
        } catch (IOException | InterruptedException e) {
            MposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR, "error when disconnecting from device");
            notifyError(error);
        }
    }


    /**
     * Stops discovery and any connect attempt but leaves the idle worker and the channel as they
     * are.
     */
    public void cancelConnect() {
        setState(1);
        Log.d("SewooBluetoothDoctor", "cancelConnect");

        if (discoveryThread != null) {
            discoveryThread.unregisterReceivers();
            discoveryThread = null;
        }

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

    }

    private class ConnectThread extends Thread {

        private BluetoothDevice device;

        public ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        /**
         * Runs on the failing ConnectThread. With paired matches A, B and C, discover connects to
         * A; A fails, so B is taken, then C, and when C fails with the list empty, the error
         * naming C is reported. Scan-found devices are never added, so their failure reports the
         * error at once.
         */
        private void onConnectFailed(Exception e) {
            if (candidateDevices.isEmpty()) {
                Log.t("SewooBluetoothDoctor", "unableToConnect, giving up");
                MposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR, "error when connecting to device " + device.toString());
                notifyError(error);
            } else {
                Log.t("SewooBluetoothDoctor", "unableToConnect, trying next candidate");
                BluetoothDevice device = (BluetoothDevice) candidateDevices.remove(0);
                connectTo(device);
            }
        }

        public void cancel() {
            if (this.isAlive()) {
                this.interrupt();
            }
        }

        /**
         * The blocking open runs on this thread, not on the caller's.
         */
        @Override
        public void run() {
            try {
                // open blocks here; success goes on to onSocketConnected, while only an
                // IOException leads to onConnectFailed.
                channel.open(device);
                onSocketConnected(device);
            } catch (IOException e) {
                onConnectFailed(e);
            }
        }
    }

    /**
     * run does nothing: the constructor registers the receivers, and start runs the paired-device
     * check on the caller's thread.
     */
    private class DiscoveryThread extends Thread {

        /**
         * One receiver serves both actions; because it is registered through Context without a
         * handler, its onReceive runs on the main thread.
         */
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    onDeviceFound(device);

                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    onDiscoveryFinished();
                }
            }
        };


        public DiscoveryThread() {
            registerReceivers();
        }

        @Override
        public void run() {

        }

        private List filterMatching(List devices) {
            List matchingDevices = new LinkedList<BluetoothDevice>();
            for (BluetoothDevice device : (List<BluetoothDevice>) devices) {
                if (matchesDevice(device)) {
                    matchingDevices.add(device);
                }
            }
            return matchingDevices;
        }

        /**
         * The first matching scan result leads to connectTo, which unregisters this receiver, so
         * later results are not seen; other devices are only logged.
         */
        private void onDeviceFound(BluetoothDevice device) {
            Log.d("SewooBluetoothDoctor", "device discovered=" + device.toString());
            if (matchesDevice(device)) {
                connectTo(device);
            } else {
                Log.i("SewooBluetoothDoctor", "protocol NEPTUNE: discovered not matching device: " + device.toString());
            }
        }

        @Override
        public synchronized void start() {
            super.start();
            discover();
        }

        private void discover() {
            Log.d("SewooBluetoothDoctor", "DiscoverThread#discover");

            ArrayList<BluetoothDevice> bondedDevices = new ArrayList<>(bluetoothAdapter.getBondedDevices());
            Log.t("SewooBluetoothDoctor", "paired devices=" + bondedDevices);

            List matchingBondedDevices = filterMatching(bondedDevices);
            candidateDevices.clear();
            candidateDevices.addAll(matchingBondedDevices);
            // With no matching paired device, an adapter scan starts and its results arrive
            // through the receiver; otherwise the first candidate is tried and the rest stay as
            // fallbacks.
            if (candidateDevices.isEmpty()) {
                Log.d("SewooBluetoothDoctor", "No suitable device found. Start discovery.");
                bluetoothAdapter.startDiscovery();
            } else {
                BluetoothDevice device = (BluetoothDevice) candidateDevices.remove(0);
                connectTo(device);
            }
        }

        /**
         * All four checks must pass, and a null address or name rejects the device. With the
         * default prefix, "Mobile Printer 2" matches but "mobile printer" does not, because
         * startsWith is case-sensitive.
         */
        private boolean matchesDevice(BluetoothDevice device) {
            return (device.getAddress() != null)
                    && channel.isSupportedAddress(device.getAddress())
                    && (device.getName() != null)
                    && (device.getName().startsWith(deviceNamePrefix));
        }


        /**
         * The same receiver is registered once per action; a single unregisterReceiver call later
         * removes both registrations.
         */
        private void registerReceivers() {
            Log.d("SewooBluetoothDoctor", "registerReceivers");
            context.registerReceiver(this.receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            context.registerReceiver(this.receiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }

        /**
         * Reached only while the receiver is still registered, that is, when no match led to
         * connectTo during the scan, so it is reported as accessory not found.
         */
        private void onDiscoveryFinished() {
            Log.d("SewooBluetoothDoctor", "discoveryFinished");
            MposError error = new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND, "No Bluetooth devices found.");
            notifyError(error);
        }


        public void unregisterReceivers() {
            context.unregisterReceiver(this.receiver);
        }
    }
}
