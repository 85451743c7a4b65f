/*
 * Loads the three notification flags from the user's preferences file, each defaulting to true
 * when unset, and loads again when an ApiCacheEntry event arrives, which NotifSettingsRequest
 * posts after storing the server's values.
 */
package com.obdarix.app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdarix.app.data.BusAwareLoader;
import com.obdarix.app.network.ApiCacheEntry;
import com.obdarix.app.network.SessionManager;

class NotifSettingsLoader extends BusAwareLoader<NotifSettings> {
    public NotifSettingsLoader(Context context) {
        super(context);
    }

    @Override
    public NotifSettings loadInBackground() {
        return loadSettings();
    }

    public NotifSettings loadSettings() {
        SharedPreferences settings = getContext().getSharedPreferences(SessionManager.getUserPrefsName(),
                Context.MODE_PRIVATE);
        boolean activity = settings.getBoolean("notif_activity", true);
        boolean benefits = settings.getBoolean("notif_benefits", true);
        boolean team = settings.getBoolean("notif_team", true);
        return new NotifSettings(activity, benefits, team);
    }

    public void onEventMainThread(ApiCacheEntry entry) {
        // onContentChanged starts a new load if the loader is started, or marks the content as
        // changed until it is.
        onContentChanged();
    }
}
