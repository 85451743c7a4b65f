/*
 * Opens SubPreferenceActivity for the clicked preference and passes that preference's key in the
 * "preference" extra. SettingsHomeFragment shares one instance across four sub-screen entries.
 */
package com.obdarix.app.preferences;

import android.content.Intent;
import android.preference.Preference;

class SubPreferenceClickListener implements Preference.OnPreferenceClickListener
{

final SettingsHomeFragment settingsFragment;

SubPreferenceClickListener(SettingsHomeFragment settingsFragment)
{
this.settingsFragment = settingsFragment;
}

@Override
public boolean onPreferenceClick(Preference preference)
{
Intent intent = new Intent(settingsFragment.getActivity(),
SubPreferenceActivity.class);
intent.putExtra("preference",preference.getKey());
settingsFragment.startActivity(intent);

return true;
}

}
