/*
 * Shows a dialog, built on the picture layout, with a title and message passed as arguments. Try
 * again asks the host to retry the scan, Skip calls onSkipRequested, and cancelling calls
 * onSetupAborted, so each way out is handed to the host activity.
 */
package com.obdarix.app.device;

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
 * Dialog offering to retry the scan or skip setup. The host activity must be an AddObdarixActivity
 * that also implements DeviceSetupListener, or the button handlers throw ClassCastException.
 */
public class PictureDialogFragment extends AlertDialogFragment {

    public static PictureDialogFragment newInstance(String title, String message) {
        PictureDialogFragment dialogFragment = new PictureDialogFragment();
        Bundle args = new Bundle();
        args.putString("main", title);
        // buildContent reads back the "main" and "secondary" keys, and arguments are kept when the
        // system recreates the fragment.
        args.putString("secondary", message);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    protected void buildContent(AlertDialogBuilder builder, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.dialog_picture, container);

        final TextView title = (TextView) contentView.findViewById(R.id.dialog_main);
        title.setText(this.getArguments().getString("main"));

        final TextView message = (TextView) contentView.findViewById(R.id.dialog_secondary);
        message.setText(this.getArguments().getString("secondary"));

        builder.setPositiveButton(R.string.g_try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AddObdarixActivity) getActivity()).retryScan();
            }
        });
        builder.setNegativeButton(R.string.g_skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((DeviceSetupListener) getActivity()).onSkipRequested();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling by back press or outside tap counts as aborting setup, not as a skip.
        super.onCancel(dialog);
        ((DeviceSetupListener) getActivity()).onSetupAborted();
    }

}
