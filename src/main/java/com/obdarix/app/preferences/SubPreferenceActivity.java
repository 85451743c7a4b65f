/*
 * Picks the settings sub-screen fragment and its title from the "preference" extra and shows the
 * fragment in the container. A missing or unknown key falls back to the about screen, so there is
 * always a fragment and a title.
 */
package com.obdarix.app.preferences;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;

/** Hosts the settings sub-screen named by the "preference" extra (a key of R.xml.pref_app). */
public class SubPreferenceActivity extends SessionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Fragment fragment;
        String key = getIntent().getStringExtra("preference");
        // A switch on a null string would throw, so null is mapped to the empty string, which
        // reaches the default branch.
        switch (key == null ? "" : key) {
            case "screen_features":
                setTitle(R.string.pref_features);
                fragment = new FeaturesFragment();
                break;
            case "screen_notifs":
                setTitle(R.string.pref_notifs);
                fragment = new NotifSettingsFragment();
                break;
            case "screen_privacy":
                setTitle(R.string.pref_privacy);
                fragment = new PrivacySettingsFragment();
                break;
            case "screen_support":
                setTitle(R.string.pref_support);
                fragment = new SupportFragment();
                break;
            default:
                setTitle(R.string.pref_about);
                fragment = new AboutFragment();
                break;
        }
        // The fragment is built on every creation but added only the first time; after recreation
        // the restored fragment stays, this new one is discarded, and the title is still set.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this activity and returns to whichever screen started it.
        finish();
        return true;
    }
}
