/*
 * Background loader that reads the session user's identity and smoker profile from ProfileStore
 * and pairs them in a ProfileWithIdentity. It returns null when either half is missing. An
 * ApiQuery or ApiRetryPolicy event calls onContentChanged, which reloads a started loader.
 */
package com.obdarix.app.profile;

import android.content.Context;

import com.obdarix.app.data.BusAwareLoader;
import com.obdarix.app.network.ApiQuery;
import com.obdarix.app.network.ApiRetryPolicy;
import com.obdarix.app.network.SessionManager;

class ProfileLoader2 extends BusAwareLoader {
    /**
     * Field initializers run after super(context), so getContext() is already set here.
     */
    private ProfileStore profileSource = new ProfileStore(getContext());

    @Override
    public Object loadInBackground() {
        return loadProfile();
    }

    public ProfileLoader2(Context context) {
        super(context);
    }

    /**
     * Loads smoker profile + personal data
     */
    public ProfileWithIdentity loadProfile() {
        long userId = SessionManager.getUserId();

        Identity identity = profileSource.getUserProfile(userId);
        SmokerProfile smokerProfile = profileSource.getSmokerProfile(userId);
        // ProfileSettingsFragment treats this null as a reason to log the user out.
        if (identity == null || smokerProfile == null) {
            return null;
        } else {
            return new ProfileWithIdentity(smokerProfile, identity);
        }
    }

    public void onEventMainThread(ApiQuery pr) {
        onContentChanged();
    }

    public void onEventMainThread(ApiRetryPolicy pr) {
        onContentChanged();
    }
}
