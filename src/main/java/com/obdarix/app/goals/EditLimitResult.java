/*
 * Carries the outcome of an EditLimitTask over the event bus to GoalActivity; errorMessage is null
 * on success.
 */
package com.obdarix.app.goals;

class EditLimitResult {
    final boolean success;
    final String errorMessage;

    EditLimitResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }
}
