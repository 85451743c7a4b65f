/*
 * Carries the error message that AllTrendsTask posts on the event bus when its request fails.
 */
package com.obdarix.app.history;

@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
class AllTrendsFailedEvent {

    private final String message;

    AllTrendsFailedEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
