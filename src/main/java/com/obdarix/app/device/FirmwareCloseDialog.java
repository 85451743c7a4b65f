/*
 * Warns before the user leaves the firmware screen. The positive button finishes the hosting
 * activity and records a firmware-update cancel button press, and the negative button only
 * dismisses the dialog.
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

public class FirmwareCloseDialog extends AlertDialogFragment {

    public FirmwareCloseDialog() {
    }

    @Override
    protected void buildContent(AlertDialogBuilder builder, LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_picture, root);

        TextView textView = (TextView) view.findViewById(R.id.dialog_main);
        textView.setText(R.string.g_warning);

        textView = (TextView) view.findViewById(R.id.dialog_secondary);
        textView.setText(R.string.firmware_close);

        builder.setPositiveButton(R.string.action_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
                // The cast requires the host to be a FirmwareActivity. getActivity still returns
                // it right after finish, because finish only schedules the activity's teardown.
                FirmwareActivity activity = (FirmwareActivity) getActivity();
                activity.trackButtonPress("action_firmwareUpdate_cancel");
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
    }

}
