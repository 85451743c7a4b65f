package com.obdarix.app.preferences;

/** Result of a change to the linked apps (unlink, reorder), with an error message on failure. */
class ActionResultEvent {
    private final boolean success;
    private final String message;

    ActionResultEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
