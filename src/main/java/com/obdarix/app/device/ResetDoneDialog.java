/*
 * Shows the reset-done message in the same picture layout and title as the confirm dialog, with a
 * single OK button whose null listener simply dismisses it.
 */
package com.obdarix.app.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

public class ResetDoneDialog extends AlertDialogFragment {
    @Override
    protected void buildContent(AlertDialogBuilder b, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate adds the layout to container and returns the container,
        // so the findViewById lookups search the attached content.
        View layout = inflater.inflate(R.layout.dialog_picture, container, true);
        ((TextView)layout.findViewById(R.id.dialog_main)).setText(R.string.obdarix_pref_reset);
        ((TextView)layout.findViewById(R.id.dialog_secondary)).setText(R.string.obdarix_pref_reset_done_dial);
        b.setPositiveButton(android.R.string.ok, null);
    }
}
