/*
 * Opens LinkedAppsActivity when its preference is clicked. The hosting SettingsHomeFragment builds
 * and starts the intent, and returning true marks the click as handled.
 */
package com.obdarix.app.preferences;

import android.content.Intent;
import android.preference.Preference;

class LinkedAppsClickListener implements Preference.OnPreferenceClickListener
{

final SettingsHomeFragment settingsFragment;

LinkedAppsClickListener(SettingsHomeFragment settingsFragment)
{
this.settingsFragment = settingsFragment;
}

@Override
public boolean onPreferenceClick(Preference preference)
{
Intent intent = new Intent(settingsFragment.getActivity(),
LinkedAppsActivity.class);
settingsFragment.startActivity(intent);

return true;
}

}
