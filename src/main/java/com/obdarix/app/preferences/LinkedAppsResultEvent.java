/*
 * Immutable event-bus value; LinkedAppsActivity stores getData only when isSuccess is true and
 * otherwise shows getMessage, so each field matters only for its own outcome.
 */
package com.obdarix.app.preferences;

/** Result of LinkedAppsRequest: the apps on success, else an error message. */
class LinkedAppsResultEvent {
    private final boolean success;
    private final LinkedAppsData data;
    private final String message;

    LinkedAppsResultEvent(boolean success, LinkedAppsData data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public LinkedAppsData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
