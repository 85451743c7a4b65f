/*
 * Immutable result for follower removal: UnfollowFollowerTask posts it with true and the follower
 * after the remove call, or false and null from handleStatus.
 */
package com.obdarix.app.profile;

/**
 * Posted when a follower removal request finishes
 */
class FollowerChangedEvent {
    private final boolean active;
    private final Follower follower;

    FollowerChangedEvent(boolean active, Follower follower) {
        this.active = active;
        this.follower = follower;
    }

    public boolean isActive() {
        return active;
    }

    public Follower getFollower() {
        return follower;
    }
}
