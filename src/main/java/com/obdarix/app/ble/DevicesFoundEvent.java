/*
 * An event that holds BleScanner's own device list reference, not a copy, so the list can grow
 * after posting.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public class DevicesFoundEvent {
    public List<BluetoothDevice> devices;

    public DevicesFoundEvent(List<BluetoothDevice> devices) {
        this.devices = devices;
    }
}
