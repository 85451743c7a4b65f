/*
 * Asks the user a yes-or-no question with two tappable fields, reports the answer to the host
 * activity through ProfileQuestionListener and then tracks it. The host must be an
 * AppCompatActivity that implements that listener, since both are cast without checks.
 */
package com.obdarix.app.device;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.TrackedFragment;

public class ProfileQuestionFragment extends TrackedFragment implements View.OnClickListener {

    @Override
    protected String getScreenName() {
        return "HasObdarixView";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_toolbar_profile_question, container, false);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        TextView question1 = (TextView) v.findViewById(R.id.profile_question);
        question1.setText(R.string.install_has_obdarix);
        TextView yesField = (TextView) v.findViewById(R.id.profile_yes);
        yesField.setText(R.string.install_has_obdarix_yes);
        yesField.setOnClickListener(this);
        TextView noField = (TextView) v.findViewById(R.id.profile_no);
        noField.setText(R.string.install_has_obdarix_no);
        noField.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        // Only the yes field counts as yes; the other registered field, no, gives false.
        boolean hasObdarix = (view.getId() == R.id.profile_yes);
        ((ProfileQuestionListener) getActivity()).onHasObdarixAnswered(hasObdarix);
        trackAction(hasObdarix ? "action_hasObdarix_yes" : "action_hasObdarix_no");
    }
}
