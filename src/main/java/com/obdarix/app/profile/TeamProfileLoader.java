/*
 * Background loader for the followed list. It reads the team profiles of the current session user
 * from FriendStore and sorts them with TeamProfileComparator, which puts sponsors first. An
 * ApiEndpoints event marks the content changed so the list is reloaded.
 */
package com.obdarix.app.profile;

import android.content.Context;

import com.obdarix.app.data.BusAwareLoader;
import com.obdarix.app.network.ApiEndpoints;
import com.obdarix.app.network.SessionManager;

import java.text.Collator;
import java.util.Collections;
import java.util.List;

class TeamProfileLoader extends BusAwareLoader<List<TeamProfile>> {

    private final FriendStore teamStore;

    @Override
    public List<TeamProfile> loadInBackground() {
        return loadProfiles();
    }

    TeamProfileLoader(Context context) {
        super(context);
        teamStore = new FriendStore(context);
    }

    public List<TeamProfile> loadProfiles() {
        // The list returned by the store is sorted in place and returned.
        List<TeamProfile> teamProfiles = teamStore.getTeamProfiles(SessionManager.getUserId());

        // Collator.getInstance uses the default locale, so name order follows the device language.
        Collections.sort(teamProfiles, new TeamProfileComparator(Collator.getInstance()));
        return teamProfiles;
    }

    public void onEventMainThread(ApiEndpoints event) {
        // Loader.onContentChanged reloads at once if the loader is started, otherwise it flags the
        // change for the next start.
        onContentChanged();
    }
}
