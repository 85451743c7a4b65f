/*
 * Job that fetches the privacy settings from the server and stores the info, activity and benefits
 * flags in the user's preferences file, then posts an ApiCacheEntry so loaders read them again. An
 * error status posts a PrivacySettingsErrorEvent instead.
 */
package com.obdarix.app.preferences;

import android.content.Context;

import com.path.android.jobqueue.Params;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ApiCacheEntry;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;

public class PrivacySettingsRequest extends ServiceTask {
    public PrivacySettingsRequest() {
        // Queued with job priority 920.
        super(new Params(920));
    }

    @Override
    protected void execute(ObdarixService service) {
        PrivacySettings settings = service.getPrivacySettings();
        // apply updates the in-memory preferences at once and saves to disk in the background, so
        // a loader that reloads on the following event already sees the new values.
        ObdarixApp.getInstance().getSharedPreferences(SessionManager.getUserPrefsName(),
                Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_info", settings.isInfoEnabled())
                .putBoolean("privacy_activity", settings.isActivityEnabled())
                .putBoolean("privacy_benefits", settings.isBenefitsEnabled())
                .apply();
        de.greenrobot.event.EventBus.getDefault().post(new ApiCacheEntry());
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new PrivacySettingsErrorEvent(getErrorMessage(status)));
    }

    @Override
    protected String getErrorMessage(int statusCode) {
        return ObdarixApp.getInstance().getString(R.string.error_no_update);
    }
}
