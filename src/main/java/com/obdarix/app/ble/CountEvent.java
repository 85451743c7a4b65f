package com.obdarix.app.ble;

/**
 * An event carrying a mutable integer count, set at construction.
 */
public class CountEvent {
    public int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
