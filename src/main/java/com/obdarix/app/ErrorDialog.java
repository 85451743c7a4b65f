/*
 * Dialog that shows the status code from a GattStatusEvent, passed in through the fragment's
 * arguments. It uses a picture layout with a fixed title and a message chosen by the code. Its
 * buttons start a new BLE scan, open the support preference screen, or close the dialog.
 */
package com.obdarix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.ble.BleManager;
import com.obdarix.app.preferences.SubPreferenceActivity;
import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

public class ErrorDialog extends AlertDialogFragment {

    /**
     * Keeps the code in the argument bundle rather than in a field, so it is still present when
     * the fragment is recreated, for example after rotation.
     */
    public static ErrorDialog newInstance(int error) {
        ErrorDialog dialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putInt("error", error);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void buildContent(AlertDialogBuilder builder, LayoutInflater inflater, ViewGroup contentView, Bundle savedInstanceState) {
        // Inflating with contentView as root attaches the layout and returns contentView, so the
        // lookups below search the attached layout.
        View v = inflater.inflate(R.layout.dialog_picture, contentView);
        ((TextView) v.findViewById(R.id.dialog_main)).setText(R.string.dial_messenger_title);

        TextView secondary = (TextView) v.findViewById(R.id.dialog_secondary);

        int errorCode = getArguments().getInt("error");
        String msg;
        // Codes 5, 132, 133 and 137 have their own strings. Any other code, for example 8, is
        // inserted into the generic dial_messenger_0 format.
        switch (errorCode) {
            case 5:
                msg = getString(R.string.dial_messenger_5);
                break;
            case 132:
                msg = getString(R.string.dial_messenger_84);
                break;
            case 133:
                msg = getString(R.string.dial_messenger_85);
                break;
            case 137:
                msg = getString(R.string.dial_messenger_89);
                break;
            default:
                msg = getString(R.string.dial_messenger_0, errorCode);
                break;
        }
        secondary.setText(msg);

        builder.setPositiveButton(R.string.dial_btn_pos_scan, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rescan goes through the BleManager singleton for the hosting activity's context.
                BleManager.getInstance(getActivity()).rescan();
            }
        });
        builder.setNeutralButton(R.string.dial_btn_neu_support, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the preference screen keyed "screen_support" by passing it in the
                // "preference" extra.
                startActivity(new Intent(getActivity(), SubPreferenceActivity.class).putExtra("preference", "screen_support"));
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
    }
}
