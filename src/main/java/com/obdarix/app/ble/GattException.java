/*
 * Unchecked exception type with a no-argument constructor and a message constructor.
 */
package com.obdarix.app.ble;

public class GattException extends RuntimeException {

    public GattException() {
    }

    public GattException(String message) {
        super(message);
    }
}
