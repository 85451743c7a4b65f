/*
 * An unchecked wrapper for a cause; BleManager.fullStop throws it when closing the GATT throws a
 * NullPointerException.
 */
package com.obdarix.app.ble;

public class BleException extends RuntimeException {

    public BleException(Throwable cause) {
        super(cause);
    }
}
