/*
 * Lets the user pick one of three firmware images for the device's current version. The choice
 * goes to the host activity's FirmwareController, and cancelling closes the host.
 */
package com.obdarix.app.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class FirmwareVersionDialog extends DialogFragment {

    /**
     * The version is stored in the arguments so that it survives recreation of the fragment.
     */
    static FirmwareVersionDialog newInstance(char currentVersion) {
        // Supply the current version as an argument.
        Bundle args = new Bundle(1);
        args.putChar("currentVersion", currentVersion);

        FirmwareVersionDialog f = new FirmwareVersionDialog();
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items =
                {"Debug version", "User version", "July 8 debug version"};
        return new AlertDialog.Builder(getActivity())
                .setTitle("Chose a firmware version")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        char currentVersion = getArguments().getChar("currentVersion");

                        // Assumes the host is FirmwareActivity; any other host makes this cast
                        // throw.
                        FirmwareActivity activity = (FirmwareActivity) getActivity();
                        FirmwareController controller = activity.getController();

                        // The tapped item's index, 0 to 2 in list order, selects the image.
                        controller.loadFirmware(currentVersion, whichButton);
                    }
                }).create();
    }

    // If the dialog is canceled, then finish the activity.
    @Override
    public void onCancel(DialogInterface dialog) {
        getActivity().finish();
    }
}
