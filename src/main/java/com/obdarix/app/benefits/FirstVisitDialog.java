/*
 * Dialog content with a picture layout, a title and a message about the first visit to the
 * benefits screen, and a single OK button.
 */
package com.obdarix.app.benefits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

public class FirstVisitDialog extends AlertDialogFragment {
    @Override
    protected void buildContent(AlertDialogBuilder builder, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing container as the root attaches the inflated layout to it, which is why the two
        // text views can be looked up on container right after.
        inflater.inflate(R.layout.dialog_picture, container);
        ((TextView)container.findViewById(R.id.dialog_main)).setText(R.string.benefits_first_visit_title);
        ((TextView)container.findViewById(R.id.dialog_secondary)).setText(R.string.benefits_first_visit_msg);
        // A null listener means the button has no click handler of its own.
        builder.setPositiveButton(android.R.string.ok, null);
    }
}
