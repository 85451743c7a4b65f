/*
 * The base for the two scanner variants: it guards the state changes and filters the devices it
 * finds, while subclasses only start and stop the adapter's scan. startScanning moves the shared
 * state to SCANNING and clears the device list before calling beginScan, and stopScanning sets
 * DISCONNECTED before calling endScan. onDeviceFound accepts results only while SCANNING and
 * collects each new device whose name contains both substrings, posting the whole list every time
 * one is added.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.util.Log;

import com.obdarix.app.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BleScanner {

    private static final String TAG = BleScanner.class.getSimpleName();

    /**
     * Holds the devices matched in the current scan and is cleared at each start; this same list
     * object goes into DevicesFoundEvent, so subscribers see later additions.
     */
    private final List<BluetoothDevice> devices;

    private final BleManager manager;

    BleScanner(BleManager manager) {
        this.manager = manager;
        this.devices = new ArrayList<>();
    }

    protected abstract void beginScan(BluetoothAdapter adapter);

    protected abstract void endScan(BluetoothAdapter adapter);

    protected void startScanning() {
        BluetoothAdapter adapter = manager.getAdapter();
        // Callers must check first; BleManager.rescan tests isBluetoothEnabled before calling
        // this.
        if (adapter == null || !manager.isBluetoothEnabled()) {
            throw new IllegalStateException("BLE not enabled");
        }

        // When a scan is already running, a repeat call neither restarts it nor clears the list.
        if (manager.getState() != ConnectionState.SCANNING) {

            manager.setState(ConnectionState.SCANNING);
            devices.clear();

            Log.i(TAG, "scanning");

            beginScan(adapter);
        }
    }

    protected void stopScanning() {
        // Does nothing unless scanning; endScan is skipped when the adapter is gone or off, but
        // the state still resets.
        if (manager.getState() == ConnectionState.SCANNING) {
            manager.setState(ConnectionState.DISCONNECTED);
            BluetoothAdapter adapter = manager.getAdapter();
            if (adapter != null && manager.isBluetoothEnabled()) {
                endScan(adapter);
            }
            Logger.info(TAG, "stopped scanning");
        }
    }

    protected void onDeviceFound(BluetoothDevice device, int rssi) {
        Logger.debug(TAG, "onResult");

        if (manager.getState() == ConnectionState.SCANNING) {
            String name = device.getName();

            // Devices with no name are only logged, at warning level from Lollipop on and at debug
            // level before it.
            if (name == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Logger.warning(TAG, "no name @ " + device.getAddress() + " @ " + rssi);
                } else {
                    Logger.debug(TAG, "no name @ " + device.getAddress() + " @ " + rssi);
                }
            } else {
                // The name is lowercased and trimmed before matching, so a name like "My SMOK IO"
                // becomes "my smok io" and matches.
                name = name.toLowerCase(Locale.US).trim();

                if (name.contains("smok") && name.contains("io")) {

                    // Duplicates are detected with BluetoothDevice.equals, so repeated
                    // advertisements from one device post only once.
                    if (!devices.contains(device)) {
                        Logger.info(TAG, "Found new device: " + name + " @ " + device.getAddress() + " @ " + rssi);
                        devices.add(device);

                        de.greenrobot.event.EventBus.getDefault().post(new DevicesFoundEvent(devices));
                    }
                }
            }
        }
    }
}
