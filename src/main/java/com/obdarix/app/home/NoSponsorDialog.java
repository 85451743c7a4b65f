/*
 * Alert dialog built on the picture dialog layout with its main text hidden and the no-sponsor
 * message in the secondary text. The positive button selects the team drawer item through
 * TeamClickListener. The negative button only dismisses the dialog.
 */
package com.obdarix.app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

public class NoSponsorDialog extends AlertDialogFragment {

    @Override
    protected void buildContent(AlertDialogBuilder builder, LayoutInflater inflater,
                                ViewGroup contentView, Bundle savedInstanceState) {
        ((View) contentView.getParent()).setBackgroundResource(R.drawable.dialog_bg_craving);
        inflater.inflate(R.layout.dialog_picture, contentView);
        contentView.findViewById(R.id.dialog_main).setVisibility(View.GONE);
        ((TextView) contentView.findViewById(R.id.dialog_secondary)).setText(R.string.nav_crave_no_sponsor);
        // TeamClickListener casts the host activity to DrawerActivity, so this dialog has to be
        // shown from one.
        builder.setPositiveButton(R.string.nav_crave_no_sponsor_pos, new TeamClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, null);
    }

}
