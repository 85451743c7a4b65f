/*
 * Activity that shows one tutorial fragment in a single container. Subclasses change the first
 * page by overriding createFirstFragment and what closing does by overriding closeTutorial.
 */
package com.obdarix.app.tutorial;

import android.app.Fragment;
import android.os.Bundle;

import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;

public class TutorialActivity extends SessionActivity {

    /**
     * Hook for subclasses; called only on a fresh start.
     */
    protected Fragment createFirstFragment() {
        return new TutorialFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, createFirstFragment()).commit();
        }
    }

    /**
     * Here closing just finishes; subclasses add their own steps.
     */
    public void closeTutorial() {
        finish();
    }
}
