/*
 * Hosts a ProfilingSmokerFragment and keeps the SmokerProfile it edits, exposing it through
 * SmokerProfileHost. The profile survives recreation as the "prof" parcelable, and refreshProfile
 * saves it, sets the "profile" preference and moves on to TutorialSignUpActivity.
 */
package com.obdarix.app.profile;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;
import com.obdarix.app.tutorial.TutorialSignUpActivity;

public class SmokerProfileActivity extends SessionActivity implements SmokerProfileHost {

    private SmokerProfile profile;

    /**
     * Overriding this changes the fragment that is added on first creation.
     */
    protected Fragment createFragment() {
        return new ProfilingSmokerFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        // With no session this returns before adding a fragment, leaving profile null.
        if (getSessionStart() < 1) {
            return;
        }
        // After recreation the FragmentManager restores the fragment itself, so it is added only
        // once.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, createFragment()).commit();
        }

        if (savedInstanceState != null) {
            profile = savedInstanceState.getParcelable("prof");
        } else {
            profile =  new SmokerProfile(getSessionStart());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("prof", profile);
    }

    @Override
    public void refreshProfile() {
        getSharedPreferences("Obdarix", MODE_PRIVATE)
                .edit().putBoolean("profile", true).apply();
        SmokerProfileUpdateRequest.saveProfile(profile);
        startActivity(new Intent(this, TutorialSignUpActivity.class));
        // Called after startActivity so the slide animation covers this transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    @Override
    public SmokerProfile getProfile() {
        return profile;
    }
}
