/*
 * Job that fetches the notification settings from the server, stores the three flags in the user's
 * preferences file, then posts an ApiCacheEntry so loaders read them again. An error status posts
 * a NotifSettingsErrorEvent instead.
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

public class NotifSettingsRequest extends ServiceTask {
    public NotifSettingsRequest() {
        // Queued with job priority 920.
        super(new Params(920));
    }

    @Override
    protected void execute(ObdarixService service) {
        NotifSettings settings = service.getNotifSettings();
        // apply updates the in-memory preferences at once and saves to disk in the background, so
        // a loader that reloads on the following event already sees the new values.
        ObdarixApp.getInstance().getSharedPreferences(SessionManager.getUserPrefsName(),
                Context.MODE_PRIVATE).edit()
                .putBoolean("notif_activity", settings.isActivityEnabled())
                .putBoolean("notif_benefits", settings.isBenefitsEnabled())
                .putBoolean("notif_team", settings.isTeamEnabled())
                .apply();
        de.greenrobot.event.EventBus.getDefault().post(new ApiCacheEntry());
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new NotifSettingsErrorEvent(getErrorMessage(status)));
    }

    @Override
    protected String getErrorMessage(int statusCode) {
        return ObdarixApp.getInstance().getString(R.string.error_no_update);
    }
}
