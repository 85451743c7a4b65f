/*
 * Keeps the reference passed to its constructor for its whole lifetime; the final field is never
 * reassigned.
 */
package com.obdarix.app.ble;

/**
 * Class that contains a BluetoothRestarter listener
 */
public class ListenerWrapper {

    private final BluetoothRestarter listener;

    public ListenerWrapper(BluetoothRestarter listener) {
        this.listener = listener;
    }

    public BluetoothRestarter getListener() {
        return listener;
    }
}
