/*
 * Immutable pair of a boolean flag and a string value; the protected constructor limits creation
 * to subclasses and this package.
 */
package com.obdarix.app.network;

public class Outcome {

    private final boolean flag;
    private final String value;

    protected Outcome(boolean flag, String value) {
        this.flag = flag;
        this.value = value;
    }

    public boolean getFlag() {
        return flag;
    }

    public String getValue() {
        return value;
    }
}
