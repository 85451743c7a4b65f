/*
 * Question page asking whether the user knows the device, with yes and no buttons. Either answer
 * is forwarded to the host TutorialSignUpActivity.
 */
package com.obdarix.app.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.TrackedFragment;

public class TutorialHadEcigFragment extends TrackedFragment implements View.OnClickListener {

    @Override
    protected String getScreenName() {
        // Name reported for screen tracking.
        return "TutorialHadEcigView";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_question, container, false);

        TextView question = (TextView) view.findViewById(R.id.profile_question);
        question.setText(R.string.tutorial_knows_use);

        ((TextView) view.findViewById(R.id.profile_yes)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.profile_no)).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the yes button counts as no.
        boolean yes = v.getId() == R.id.profile_yes;
        // Host must be TutorialSignUpActivity, or this cast fails.
        TutorialSignUpActivity activity = (TutorialSignUpActivity) getActivity();
        activity.onAnswered(yes);
    }
}
