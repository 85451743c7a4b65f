/*
 * Carries the outcome of a StopLimitTask over the event bus to GoalActivity; errorMessage is null
 * on success.
 */
package com.obdarix.app.goals;

class StopLimitResult {
    final boolean success;
    final String errorMessage;

    StopLimitResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }
}
