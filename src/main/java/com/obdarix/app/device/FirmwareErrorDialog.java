/*
 * Shows a fixed firmware-error title above a message whose string resource the caller picks
 * through newInstance. Closing the dialog with its button or by cancelling it, for example with
 * back, finishes the hosting activity.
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

public class FirmwareErrorDialog extends AlertDialogFragment {

    public FirmwareErrorDialog() {
    }

    /**
     * The resource id is stored in the arguments bundle, which the fragment gets back when it is
     * re-created. buildContent reads it under "text".
     */
    public static FirmwareErrorDialog newInstance(int resId) {
        FirmwareErrorDialog fragment = new FirmwareErrorDialog();
        Bundle args = new Bundle();
        args.putInt("text", resId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void buildContent(AlertDialogBuilder builder, LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_picture, root);

        TextView textView = (TextView) view.findViewById(R.id.dialog_main);
        textView.setText(R.string.firmware_error_title);

        textView = (TextView) view.findViewById(R.id.dialog_secondary);
        textView.setText(getArguments().getInt("text"));

        builder.setPositiveButton(R.string.action_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
    }

    /**
     * Cancelling, such as pressing back or touching outside, ends the screen the same way the
     * close button does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        getActivity().finish();
    }

}
