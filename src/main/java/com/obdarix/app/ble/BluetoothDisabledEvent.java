package com.obdarix.app.ble;

/**
 * An empty event that BleManager.rescan posts when scanning is requested while Bluetooth is off.
 */
public class BluetoothDisabledEvent {
}
