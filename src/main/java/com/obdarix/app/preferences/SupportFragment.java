package com.obdarix.app.preferences;

import android.os.Bundle;
import android.preference.Preference;

import com.obdarix.app.R;

/**
 * Help and contact. "Walkthrough" clears the flag of the home walkthrough and returns result 1,
 * on which the settings screen opens the home screen, where it shows again.
 */
public class SupportFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceClickListener {

    @Override
    protected String getScreenName() {
        return "SettingsSupportView";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_support);
        findPreference("support_walkthrough").setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        getPreferenceManager().getSharedPreferences().edit().putBoolean("walk", false).apply();
        getActivity().setResult(1);
        getActivity().finish();
        return true;
    }
}
