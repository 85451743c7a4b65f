/*
 * Immutable outcome of a CravingRequest sent over the event bus; failures carry type -1.
 */
package com.obdarix.app.home;

public class CravingResult {

    private final boolean success;
    private final int type;

    CravingResult(boolean success, int type) {
        this.success = success;
        this.type = type;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getType() {
        return type;
    }
}
