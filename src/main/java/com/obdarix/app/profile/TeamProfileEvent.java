/*
 * Result posted by TeamProfileFetchTask: the success flag and message go to Outcome, and the
 * profile is null on failure.
 */
package com.obdarix.app.profile;

import com.obdarix.app.network.Outcome;

class TeamProfileEvent extends Outcome {
    private final TeamProfile profile;

    TeamProfileEvent(boolean success, String message, TeamProfile profile) {
        super(success, message);
        this.profile = profile;
    }

    public TeamProfile getProfile() {
        return profile;
    }
}
