/*
 * Downloads the user's full record and stores it locally. The account identity and smoker profile
 * go to ProfileStore, and the cigarette count and its URL go to CigaretteStore.
 */
package com.obdarix.app.profile;

import android.text.TextUtils;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.data.CigaretteStore;
import com.obdarix.app.EmptyStub;
import com.obdarix.app.util.AppUtils;

public class ProfileLoadRequest extends ServiceTask {

    public ProfileLoadRequest() {
        // Needs network but is not persisted; grouped under "1350" with IdentityUpdateRequest, so
        // the two never run at the same time.
        super(new com.path.android.jobqueue.Params(1350).requireNetwork().groupBy(String.valueOf(1350)));
    }

    @Override
    protected void execute(final ObdarixService obdarix) {
        final User user = obdarix.getUser();

        final ObdarixApp application = ObdarixApp.getInstance();
        final ProfileStore profileStore = new ProfileStore(application);
        profileStore.saveUserProfile(user.getAccount());
        profileStore.saveSmokerProfile(user.getProfile());
        // Tags crash reports with whether the account country passes AppUtils.isUsOrJpCode.
        com.crashlytics.android.Crashlytics.getInstance().core.setBool("US", AppUtils.isUsOrJpCode(user.getAccount().getCountry()));
        // A null or empty country posts an EmptyStub event, after the profile has already been
        // saved.
        if (TextUtils.isEmpty(user.getAccount().getCountry())) {
            de.greenrobot.event.EventBus.getDefault().post(new EmptyStub());
        }

        final User.RCigs rcigs = user.getCigs();
        int count = rcigs.getCount();
        // The count is stored under the session user id, not an id taken from the response.
        new CigaretteStore(getApplicationContext()).saveCount(SessionManager.getUserId(), rcigs.getUrl(), count);
    }
}
