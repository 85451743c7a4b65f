/*
 * Loads one team's profile for the session user, preferring the local FriendStore and falling back
 * to the base loader's data when the store has none. It also delivers fresh profiles that arrive
 * on EventBus as a TeamProfileEvent, but only those for this loader's team.
 */
package com.obdarix.app.profile;

import android.content.Context;

import com.obdarix.app.data.BusAwareLoader;
import com.obdarix.app.network.SessionManager;

public class TeamProfileLoader2 extends BusAwareLoader {

    private final long teamId;
    private final FriendStore teamStore;

    TeamProfileLoader2(Context context, long teamId) {
        super(context);
        this.teamId = teamId;
        this.teamStore = new FriendStore(context);
    }

    @Override
    public TeamProfile loadInBackground() {
        return loadTeam();
    }

    public TeamProfile loadTeam() {
        long userId = SessionManager.getUserId();
        TeamProfile profile = teamStore.getTeamProfile(userId, teamId);
        if (profile == null) {
            // Reached only when the store holds no row for this user and team.
            profile = (TeamProfile) getData();
        }
        return profile;
    }

    public void onEventMainThread(TeamProfileEvent event) {
        if (event.getFlag()) {
            TeamProfile profile = event.getProfile();
            // A successful event for a different team is ignored, so this screen never shows
            // another team's profile.
            if (profile.getUserId() == teamId) {
                deliverResult(profile);
            }
        }
    }
}
