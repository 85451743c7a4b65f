/*
 * Wraps one char in an immutable object that exposes it through a single getter.
 */
package com.obdarix.app.ble;

public class CharValue {

    private final char value;

    public CharValue(char value) {
        this.value = value;
    }

    public char getValue() {
        return value;
    }
}
