/*
 * Shows the about settings screen, reported as SettingsAboutView, and puts the app's version name
 * in the summary of the about_version entry.
 */
package com.obdarix.app.preferences;

import android.os.Bundle;

import com.obdarix.app.R;
import com.obdarix.app.util.AppUtils;

public class AboutFragment extends BasePreferenceFragment {

    @Override
    protected String getScreenName() {
        return "SettingsAboutView";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_about);
        // Runs after the XML is added, since findPreference finds only preferences already
        // inflated.
        findPreference("about_version").setSummary(AppUtils.getVersionName(getActivity()));
    }
}
