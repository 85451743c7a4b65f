/*
 * Immutable outcome of a follow request. It holds whether the request succeeded, whether the
 * follow took effect at once rather than waiting, and the team id, which is -1 on failure.
 */
package com.obdarix.app.profile;

class FollowingResultEvent {

    private final boolean success;
    private final boolean added;
    private final long teamId;

    FollowingResultEvent(boolean success, boolean added, long teamId) {
        this.success = success;
        this.added = added;
        this.teamId = teamId;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isAdded() {
        return added;
    }

    public long getTeamId() {
        return teamId;
    }
}
