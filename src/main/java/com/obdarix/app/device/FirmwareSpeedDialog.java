/*
 * Asks whether to run the firmware operation at slow or fast speed. The chosen button calls
 * startWithSpeed on the hosting FirmwareActivity with the version char given to newInstance and a
 * value of 50 for slow or 16 for fast. Cancelling the dialog finishes the host activity.
 */
package com.obdarix.app.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obdarix.app.R;

public class FirmwareSpeedDialog extends DialogFragment {

    /**
     * The version goes into the fragment arguments, not a field, because arguments survive when
     * the system recreates the fragment.
     */
    static FirmwareSpeedDialog newInstance(char currentVersion) {
        Bundle args = new Bundle();
        args.putChar("currentVersion", currentVersion);
        FirmwareSpeedDialog dialog = new FirmwareSpeedDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.firmware_speed_msg)
                .setPositiveButton(R.string.firmware_speed_slow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the host is another activity, or the fragment is detached and
                        // getActivity() returns null, instanceof is false and the click does
                        // nothing.
                        if (getActivity() instanceof FirmwareActivity) {
                            char currentVersion = getArguments().getChar("currentVersion");
                            // Slow speed
                            ((FirmwareActivity) getActivity()).startWithSpeed(currentVersion, 50);
                        }
                    }
                }).setNegativeButton(R.string.firmware_speed_fast, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof FirmwareActivity) {
                            char currentVersion = getArguments().getChar("currentVersion");
                            // Fast speed
                            ((FirmwareActivity) getActivity()).startWithSpeed(currentVersion, 16);
                        }
                    }
                }).create();
    }

    /**
     * Only back or an outside tap reaches here, since button clicks dismiss without cancelling. So
     * the activity is closed only when no speed was chosen.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        getActivity().finish();
    }
}
