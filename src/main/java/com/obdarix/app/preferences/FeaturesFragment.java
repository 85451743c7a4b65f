/*
 * Shows the optional-features settings and listens to feature_location alone. A true value starts
 * the location tracker on a later turn of the app's queue, while false stops it at once.
 */
package com.obdarix.app.preferences;

import android.os.Bundle;
import android.preference.Preference;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.R;
import com.obdarix.app.util.LocationTracker;

/** Optional features; turning location on or off starts or stops the location tracker. */
public class FeaturesFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    @Override
    protected String getScreenName() {
        return "SettingsFeaturesView";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_features);
        findPreference("feature_location").setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final LocationTracker tracker = ObdarixApp.getInstance().getLocationTracker();
        // The new value arrives boxed as a Boolean from the switch; a null here would throw on
        // unboxing.
        if ((Boolean) newValue) {
            // Started once the value is stored, as start() reads it
            ObdarixApp.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    tracker.start();
                }
            });
        } else {
            tracker.stop();
        }
        // Returning true lets the preference store the new value; false would drop the change and
        // leave the tracker call without a stored setting.
        return true;
    }
}
