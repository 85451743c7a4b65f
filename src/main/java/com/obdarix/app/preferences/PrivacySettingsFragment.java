package com.obdarix.app.preferences;

import android.os.Bundle;
import android.preference.Preference;

import com.obdarix.app.R;

/** What others may see; each change is sent to the server. */
public class PrivacySettingsFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    @Override
    protected String getScreenName() {
        return "SettingsPrivacyView";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_privacy);
        findPreference("privacy_info").setOnPreferenceChangeListener(this);
        findPreference("privacy_activity").setOnPreferenceChangeListener(this);
        findPreference("privacy_benefits").setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The sync runs after the new value is stored and reads it from the preferences
        PrivacySettingsSyncRequest.scheduleSync();
        return true;
    }
}
