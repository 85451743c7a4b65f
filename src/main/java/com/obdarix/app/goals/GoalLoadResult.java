/*
 * Event posted by FetchGoalsTask and handled by GoalsFragment; on success it carries the fetched
 * goal, which may be null, and on failure it carries an error message.
 */
package com.obdarix.app.goals;

class GoalLoadResult {

    private final boolean success;
    private final String message;
    private final Goal goal;

    GoalLoadResult(boolean success, String message, Goal goal) {
        this.success = success;
        this.message = message;
        this.goal = goal;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Goal getGoal() {
        return goal;
    }

}
