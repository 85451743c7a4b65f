/*
 * Profiling step that asks how many cigarettes the user smokes, with a title chosen by whether
 * they still smoke. On accept it stores the picked count in the smoker profile and slides on to
 * CigsPriceFragment.
 */
package com.obdarix.app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ui.view.CigsNumberPicker;

public class HowManyCigsFragment extends BaseAcceptFragment {

    private CigsNumberPicker howManyPicker;

    @Override
    protected String getScreenName() {
        return "ProfilingHowManyCigView";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_how_many, parentView, false);

        final TextView title = ((TextView) view.findViewById(R.id.profile_how_many_title));
        // The title wording follows the profile's current smoking status.
        final int titleUi = isStillSmoking() ? R.string.smoker_how_many_yes : R.string.smoker_how_many_no;
        title.setText(titleUi);

        howManyPicker = (CigsNumberPicker) view.findViewById(R.id.profile_how_many_picker);

        // The picker is seeded from the profile only on first creation; after a recreation the
        // stored count is not applied again, so the picker keeps whatever state it restores
        // itself.
        if (savedInstanceState == null) {
            int numCigs = getSmokerProfile().getNumCigs();
            howManyPicker.setNumCigs(numCigs);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onAccept() {
        // The picker value is copied into the smoker profile object before the next screen is
        // opened.
        int numCigs = howManyPicker.getNumCigs();
        getSmokerProfile().setNumCigs(numCigs);

        // Replaces this screen inside R.id.container and adds the change to the back stack, so
        // Back returns here using the slide_right pop animations.
        CigsPriceFragment nextFragment = new CigsPriceFragment();
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_left_in, R.animator.slide_left_out,
                                     R.animator.slide_right_in, R.animator.slide_right_out)
                .replace(R.id.container, nextFragment)
                .addToBackStack(null)
                .commit();
    }
}
