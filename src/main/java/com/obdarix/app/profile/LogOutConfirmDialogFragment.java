/*
 * Fills the body of the log-out confirmation dialog. It gives the dialog frame a blue background,
 * inflates a picture layout and sets its title and message. It then wires OK to the hosting
 * ProfileSettingsActivity's startLogOut; Cancel gets no listener of its own.
 */
package com.obdarix.app.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

/**
 * Asks the user if they really want to log out
 */
public class LogOutConfirmDialogFragment extends AlertDialogFragment {

    @Override
    protected void buildContent(AlertDialogBuilder builder, LayoutInflater inflater,
                                ViewGroup parent, Bundle savedInstanceState) {
        ((View) parent.getParent()).setBackgroundResource(R.drawable.dialog_bg_blue);

        // Passing parent as the root attaches the layout to it and returns the root itself, so the
        // findViewById calls below search the whole parent.
        View content = inflater.inflate(R.layout.dialog_picture, parent);
        ((TextView) content.findViewById(R.id.dialog_main)).setText(R.string.prof_log_out_title);
        ((TextView) content.findViewById(R.id.dialog_secondary)).setText(R.string.prof_log_out_msg);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The cast assumes the fragment is shown from ProfileSettingsActivity. Any other
                // host activity makes this click throw ClassCastException.
                ProfileSettingsActivity activity = (ProfileSettingsActivity) getActivity();
                activity.startLogOut();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);
    }
}
