/*
 * Immutable team-unfollow result: UnfollowTeamTask posts true with the team, or false with null
 * from handleStatus.
 */
package com.obdarix.app.profile;

class TeamChangedEvent {
    private final boolean active;
    private final TeamProfile team;

    TeamChangedEvent(boolean active, TeamProfile team) {
        this.active = active;
        this.team = team;
    }

    public boolean isActive() {
        return active;
    }

    public TeamProfile getTeam() {
        return team;
    }
}
