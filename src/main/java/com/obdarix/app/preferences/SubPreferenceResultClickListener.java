/*
 * Opens SubPreferenceActivity with the clicked key in the "preference" extra, like
 * SubPreferenceClickListener, but starts it for a result through the fragment.
 */
package com.obdarix.app.preferences;

import android.content.Intent;
import android.preference.Preference;

// Started for a result, which SettingsHomeFragment.onActivityResult handles
class SubPreferenceResultClickListener
implements Preference.OnPreferenceClickListener
{

final SettingsHomeFragment settingsFragment;

SubPreferenceResultClickListener(SettingsHomeFragment settingsFragment)
{
this.settingsFragment = settingsFragment;
}

@Override
public boolean onPreferenceClick(Preference preference)
{
Intent intent = new Intent(settingsFragment.getActivity(),
SubPreferenceActivity.class);
intent.putExtra("preference",preference.getKey());
// This request code must stay equal to the 40 that SettingsHomeFragment.onActivityResult tests.
settingsFragment.startActivityForResult(intent,40);

return true;
}

}
