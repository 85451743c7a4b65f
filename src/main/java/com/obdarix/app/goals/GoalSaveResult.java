/*
 * Event posted by SaveGoalTask that reports whether a limit goal was saved and, on failure,
 * carries an error message.
 */
package com.obdarix.app.goals;

class GoalSaveResult {

    final boolean success;
    final String message;

    GoalSaveResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

}
