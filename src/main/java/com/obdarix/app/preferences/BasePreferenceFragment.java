package com.obdarix.app.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.SessionManager;

/**
 * Settings screen on the user's own preferences file, reporting a screen view when a subclass
 * names its screen.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any XML is inflated, so the preferences bind to the user's file
        getPreferenceManager().setSharedPreferencesName(SessionManager.getUserPrefsName());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getScreenName() != null) {
            com.google.android.gms.analytics.Tracker tracker = ObdarixApp.getInstance().getTracker();
            tracker.setScreenName(getScreenName());
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
    }

    protected String getScreenName() {
        return null;
    }
}
