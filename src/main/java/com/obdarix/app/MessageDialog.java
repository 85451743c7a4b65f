/*
 * Picture dialog whose title and message arrive as the "main" and "sec" arguments, with a scan
 * button that makes the BLE manager rescan and a negative button. The negative label is cancel
 * unless the caller put a string id under "negative", as BleActivity does for its connecting
 * dialog.
 */
package com.obdarix.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.ble.BleManager;
import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

public class MessageDialog extends AlertDialogFragment {

    public static MessageDialog newInstance(String title, String text) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("main", title);
        args.putString("sec", text);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void buildContent(AlertDialogBuilder builder, LayoutInflater inflater, ViewGroup contentView, Bundle savedInstanceState) {
        // Every message dialog gets the rescan button, including the firmware version message that
        // BleActivity shows.
        View v = inflater.inflate(R.layout.dialog_picture, contentView);
        ((TextView) v.findViewById(R.id.dialog_main)).setText(getArguments().getString("main"));
        ((TextView)v.findViewById(R.id.dialog_secondary)).setText(getArguments().getString("sec"));

        int negTextId = android.R.string.cancel;
        // containsKey is checked because getInt returns 0 for a missing key, and 0 is not a valid
        // string resource id.
        if (getArguments().containsKey("negative")) {
            negTextId = getArguments().getInt("negative");
        }

        builder.setPositiveButton(R.string.dial_btn_pos_scan, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BleManager.getInstance(getActivity()).rescan();
            }
        });
        builder.setNegativeButton(negTextId, null);
    }
}
