/*
 * Carries the error message that LocationsLoadTask posts on the event bus when its request fails.
 */
package com.obdarix.app.history;

@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
class LocationsFailedEvent {

    private final String message;

    LocationsFailedEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
