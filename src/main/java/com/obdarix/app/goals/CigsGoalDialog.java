/*
 * Shows the cigarette goal dialog: it gives the dialog frame a picture background, fills the title
 * and message text, and adds a Start button that hands control to the target GoalsFragment to open
 * the add-program flow, plus a Cancel button with no listener.
 */
package com.obdarix.app.goals;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

public class CigsGoalDialog extends AlertDialogFragment {

    @Override
    protected void buildContent(AlertDialogBuilder builder, LayoutInflater inflater, ViewGroup customLayout,
            Bundle savedInstanceState) {
        ((View) customLayout.getParent()).setBackgroundResource(R.drawable.dialog_bg_cigs);
        inflater.inflate(R.layout.dialog_picture, customLayout);
        ((TextView) customLayout.findViewById(R.id.dialog_main)).setText(R.string.goals_cigs_dial_title);
        ((TextView) customLayout.findViewById(R.id.dialog_secondary)).setText(R.string.goals_cigs_dial_msg);
        builder.setPositiveButton(R.string.action_start, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The target fragment must be a GoalsFragment, or the cast fails with a
                // ClassCastException when Start is pressed.
                GoalsFragment target = (GoalsFragment) getTargetFragment();
                target.openAddProgram();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
    }
}
