/*
 * Persistent background job that fetches the signed-in user's identity, saves it locally, and tags
 * crash reports with whether the profile's country counts as US or JP. When the profile has no
 * country it posts an EmptyStub event on the bus.
 */
package com.obdarix.app.profile;

import android.text.TextUtils;

import com.obdarix.app.EmptyStub;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.util.AppUtils;

public class ProfileSyncTask extends ServiceTask {

    public ProfileSyncTask() {
        // Priority 1350, waits for network, persisted across restarts, and grouped by "1350" so
        // jobs in that group run one at a time.
        super(new com.path.android.jobqueue.Params(1350).requireNetwork().groupBy(String.valueOf(1350)).persist());
    }

    @Override
    protected void execute(ObdarixService s) {
        Identity profile = s.getIdentity();
        final ObdarixApp app = ObdarixApp.getInstance();
        new ProfileStore(app).saveUserProfile(profile);
        com.crashlytics.android.Crashlytics.getInstance().core.setBool("US", AppUtils.isUsOrJpCode(profile.getCountry()));
        // An empty or null country posts EmptyStub for other screens to handle.
        if (TextUtils.isEmpty(profile.getCountry())) {
            de.greenrobot.event.EventBus.getDefault().post(new EmptyStub());
        }
    }
}
