/*
 * First profiling question, asking whether the user still smokes. It puts yes and no labels on the
 * generic question layout and handles both buttons in onClick. The answer is written to the
 * SmokerProfile held by the host activity and tracked as an action. The flow then always moves on
 * to ProfilingDateStartFragment.
 */
package com.obdarix.app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.TrackedFragment;

public class ProfilingSmokerFragment extends TrackedFragment implements View.OnClickListener {

    @Override
    protected String getScreenName() {
        return "ProfilingSmokerView";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile_question, container, false);

        TextView yes = (TextView) root.findViewById(R.id.profile_yes);
        yes.setText(R.string.smoker_still_smoke_yes);
        yes.setOnClickListener(this);

        TextView no = (TextView) root.findViewById(R.id.profile_no);
        no.setText(R.string.smoker_still_smoke_no);
        no.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the yes button counts as no.
        boolean smoking = v.getId() == R.id.profile_yes;
        // The host activity must implement SmokerProfileHost. The later profiling steps work on
        // the same profile object.
        SmokerProfile smokerProfile = ((SmokerProfileHost) getActivity()).getProfile();
        smokerProfile.setStillSmoking(smoking);

        // The tracked action name tells the two answers apart.
        String action = smoking ? "action_profiling_smoker" : "action_profiling_non_smoker";
        trackAction(action);

        ProfilingDateStartFragment dateFragment = new ProfilingDateStartFragment();
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_left_in, R.animator.slide_left_out, R.animator.slide_right_in, R.animator.slide_right_out)
                .replace(R.id.container, dateFragment)
                .addToBackStack(null)
                .commit();
    }
}
