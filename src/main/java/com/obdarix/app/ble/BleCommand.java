/*
 * Declares an empty class in this BLE package, with no fields or methods.
 */
package com.obdarix.app.ble;

public class BleCommand {

}
