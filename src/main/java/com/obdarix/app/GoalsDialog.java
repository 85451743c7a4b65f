/*
 * Confirmation dialog that shows the goals_cigs_added_dial text beside a thumbs-up picture, with
 * the title hidden and a single OK button. Every start sends an analytics screen view named
 * GoalsFinalPopUp.
 */
package com.obdarix.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

public class GoalsDialog extends AlertDialogFragment {

    @Override
    protected void buildContent(AlertDialogBuilder builder, LayoutInflater inflater, ViewGroup contentView, Bundle savedInstanceState) {
        // The background is set on contentView's parent, so the whole frame around the content
        // gets the cigarettes background, not just the inflated layout.
        View container = (View) contentView.getParent();
        container.setBackgroundResource(R.drawable.dialog_bg_cigs);

        inflater.inflate(R.layout.dialog_picture, contentView);
        ((ImageView) contentView.findViewById(R.id.dialog_pic)).setImageResource(R.drawable.dial_thumbs_up);
        ((TextView) contentView.findViewById(R.id.dialog_main)).setVisibility(View.GONE);
        ((TextView) contentView.findViewById(R.id.dialog_secondary)).setText(R.string.goals_cigs_added_dial);

        builder.setPositiveButton(android.R.string.ok, null);
    }

    @Override
    public void onStart() {
        // onStart runs again when the dialog is re-shown after the activity is recreated, so one
        // popup can log more than one screen view.
        super.onStart();
        com.google.android.gms.analytics.Tracker tracker = ObdarixApp.getInstance().getTracker();
        tracker.setScreenName("GoalsFinalPopUp");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }
}
