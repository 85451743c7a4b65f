/*
 * Immutable event holding a success flag and an id; isSuccess exposes the flag.
 */
package com.obdarix.app.profile;

class SyncResultEvent {
    private final boolean success;
    private final long id;

    SyncResultEvent(boolean success, long id) {
        this.success = success;
        this.id = id;
    }

    public boolean isSuccess() {
        return success;
    }
}
