package com.obdarix.app.ble;

/**
 * Declares an empty class in this BLE package, with no members.
 */
public class BleRequest {
}
