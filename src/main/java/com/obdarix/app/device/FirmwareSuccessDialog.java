/*
 * Shows the confirmation after a firmware update: a thumbs-up picture with a title and a message
 * in the shared picture layout, and one close button. Closing it either way, by the button or by
 * cancelling, finishes the hosting activity.
 */
package com.obdarix.app.device;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

/**
 * This dialog shows the success firmware update message.
 */
public class FirmwareSuccessDialog extends AlertDialogFragment {

    @Override
    protected void buildContent(final AlertDialogBuilder dialog, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a container attaches the layout to it and returns the container, so the
        // lookups below search inside it.
        final View v = inflater.inflate(R.layout.dialog_picture, container);
        ((ImageView) v.findViewById(R.id.dialog_pic)).setImageResource(R.drawable.dial_thumbs_up);
        ((TextView) v.findViewById(R.id.dialog_main)).setText(R.string.firmware_finish_title);
        ((TextView) v.findViewById(R.id.dialog_secondary)).setText(R.string.firmware_finish);

        dialog.setPositiveButton(R.string.action_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
    }

    /**
     * Back or a tap outside cancels rather than clicks, so this mirrors the button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        getActivity().finish();
    }
}
