package com.obdarix.app.ble;

/**
 * An event carrying one immutable integer value, set at construction.
 */
public class ValueEvent {
    public final int value;

    public ValueEvent(int value) {
        this.value = value;
    }
}
