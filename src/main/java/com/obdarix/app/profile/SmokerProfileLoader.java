/*
 * Loader that returns the session user's SmokerProfile from ProfileStore, or whatever null the
 * store gives. It calls onContentChanged on every ApiQuery event, which reloads it while started.
 */
package com.obdarix.app.profile;

import android.content.Context;

import com.obdarix.app.data.BusAwareLoader;
import com.obdarix.app.network.ApiQuery;
import com.obdarix.app.network.SessionManager;

public class SmokerProfileLoader extends BusAwareLoader {
    /**
     * Field initializers run after super(ctx), so getContext() is available.
     */
    private ProfileStore profileSource = new ProfileStore(getContext());

    @Override
    public Object loadInBackground() {
        return loadSmokerProfile();
    }

    public SmokerProfileLoader(Context ctx) {
        super(ctx);
    }

    public SmokerProfile loadSmokerProfile() {
        return profileSource.getSmokerProfile(SessionManager.getUserId());
    }

    public void onEventMainThread(ApiQuery pr) {
        onContentChanged();
    }
}
