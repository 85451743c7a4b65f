package com.obdarix.app.profile;

import android.text.TextUtils;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.data.CigaretteStore;
import com.obdarix.app.EmptyStub;
import com.obdarix.app.util.AppUtils;

/**
 * Caches the server copy of the account, smoker profile and cigarette count locally.
 */
public class ProfileLoadRequest extends ServiceTask {

    public ProfileLoadRequest() {
        super(new com.d.a.a.h_2(1350).a().a(String.valueOf(1350)));
    }

    @Override
    protected void execute(final ObdarixService obdarix) {
        final User user = obdarix.getUser();

        final ObdarixApp application = ObdarixApp.getInstance();
        final ProfileStore profileStore = new ProfileStore(application);
        profileStore.saveUserProfile(user.getAccount());
        profileStore.saveSmokerProfile(user.getProfile());
        // The "US" key gets the result of isUsOrJpCode for the account's country.
        com.b.a.a_2.e().c.a("US", AppUtils.isUsOrJpCode(user.getAccount().getCountry()));
        // Null or empty country both pass this check.
        if (TextUtils.isEmpty(user.getAccount().getCountry())) {
            c.a.a.c_2.a().c(new EmptyStub());
        }

        final User.RCigs rcigs = user.getCigs();
        int count = rcigs.getCount();
        // Stored under the current session user id, not an id from the response.
        new CigaretteStore(getContext()).saveCount(SessionManager.getUserId(), rcigs.getUrl(), count);
    }
}
