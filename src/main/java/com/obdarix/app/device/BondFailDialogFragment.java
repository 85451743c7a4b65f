/*
 * Builds a non-cancelable alert, using the picture dialog layout, that tells the user bonding
 * failed. Its OK button opens the system Bluetooth settings screen. The AlertDialogFragment base
 * supplies the builder, inflater and container to buildContent.
 */
package com.obdarix.app.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

public class BondFailDialogFragment extends AlertDialogFragment {

    @Override
    protected void buildContent(AlertDialogBuilder builder, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // setCancelable(false) blocks dismissal by back press or outside touch, leaving OK as the
        // way out.
        setCancelable(false);

        View contentView = inflater.inflate(R.layout.dialog_picture, container);

        final TextView title = (TextView) contentView.findViewById(R.id.dialog_main);
        title.setText(R.string.dial_bond_fail_title);
        final TextView message = (TextView) contentView.findViewById(R.id.dialog_secondary);
        message.setText(R.string.dial_bond_fail_msg);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
            }
        });
    }
}
