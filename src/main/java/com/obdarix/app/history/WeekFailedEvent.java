/*
 * Carries the error message that WeekTask posts when fetching the week fails;
 * TrendsDetailsFragment shows it.
 */
package com.obdarix.app.history;

@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
class WeekFailedEvent {

    private final String message;

    WeekFailedEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
