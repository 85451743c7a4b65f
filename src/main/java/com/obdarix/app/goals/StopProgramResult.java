/*
 * Carries the outcome of a StopProgramTask over the event bus; errorMessage is null on success.
 */
package com.obdarix.app.goals;

class StopProgramResult {
    final boolean success;
    final String errorMessage;

    StopProgramResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }
}
