/*
 * Loads the session user's profile from ProfileStore on a background thread. It reloads whenever
 * the store or others post ApiQuery, ApiParams or ApiRetryPolicy events. A flagged
 * TeamProfileEvent about the session user is handed straight to the consumer without a database
 * read.
 */
package com.obdarix.app.profile;

import android.content.Context;

import com.obdarix.app.data.BusAwareLoader;
import com.obdarix.app.network.ApiParams;
import com.obdarix.app.network.ApiQuery;
import com.obdarix.app.network.ApiRetryPolicy;
import com.obdarix.app.network.SessionManager;

class ProfileLoader extends BusAwareLoader<ProfileData2> {

    /**
     * Field initializers run after super(context), so getContext() is already set here.
     */
    private ProfileStore profileStore = new ProfileStore(getContext());


    public ProfileLoader(Context context) {
        super(context);
    }

    @Override
    public ProfileWithIdentity loadInBackground() {
        return loadData();
    }

    /**
     * Returns null when the identity or the smoker part is missing for the session user.
     */
    public ProfileWithIdentity loadData() {
        ProfileWithIdentity result = null;
        final long userId = SessionManager.getUserId();

        Identity identity = profileStore.getUserProfile(userId);
        SmokerProfile profile = profileStore.getSmokerProfile(userId);

        if (identity != null && profile != null) {
            result = new ProfileWithIdentity(profile, identity);
        }

        return result;
    }

    public void onEventMainThread(ApiQuery update) {
        onContentChanged();
    }

    public void onEventMainThread(ApiParams update) {
        onContentChanged();
    }

    public void onEventMainThread(ApiRetryPolicy update) {
        onContentChanged();
    }

    public void onEventMainThread(TeamProfileEvent event) {
        // Only flagged events for the session user are delivered; all others are ignored.
        if (event.getFlag()) {
            TeamProfile profile = event.getProfile();
            if (profile.getUserId() == SessionManager.getUserId()) {
                deliverResult(profile);
            }
        }
    }

}
