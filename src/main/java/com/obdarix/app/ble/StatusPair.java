/*
 * Neither field changes after construction. Code in the same package can also read both fields
 * directly.
 */
package com.obdarix.app.ble;

/**
 * Integer value paired with a boolean flag.
 */
public class StatusPair {

    final boolean enabled;
    final int value;

    public StatusPair(boolean enabled, int value) {
        this.enabled = enabled;
        this.value = value;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public int getValue() {
        return value;
    }
}
