/*
 * Offers a firmware update in a picture dialog. The positive button opens FirmwareActivity and the
 * negative button just closes the dialog. While resumed, the dialog listens on the default
 * EventBus. It closes itself if the BLE link is not connected when it resumes, and whenever any
 * StateChangeEvent arrives, so the prompt stays up only while a connection persists.
 */
package com.obdarix.app.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ble.BleManager;
import com.obdarix.app.ble.StateChangeEvent;
import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

/**
 * This dialog shows the firmware update message
 */
public class FirmwareUpdateDialog extends AlertDialogFragment {

    @Override
    protected void buildContent(AlertDialogBuilder dialog, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_picture, container);
        ((ImageView) v.findViewById(R.id.dialog_pic)).setImageResource(R.drawable.dial_thumbs_up);
        ((TextView) v.findViewById(R.id.dialog_main)).setText(R.string.dial_fw_update_title);
        ((TextView) v.findViewById(R.id.dialog_secondary)).setText(R.string.dial_fw_upgrade_msg);

        dialog.setPositiveButton(R.string.dial_btn_pos_firmware, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Intent i = new Intent(getActivity(), FirmwareActivity.class);
                startActivity(i);
            }
        });

        // A null listener makes this button only dismiss the dialog.
        dialog.setNegativeButton(R.string.action_later, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so events reach this dialog only while it is in
        // the foreground. The connection check below must run after registering, so a change just
        // before resume is still handled.
        de.greenrobot.event.EventBus.getDefault().register(this);
        // Guard against showing unnecessarily.
        if (!BleManager.getInstance(getActivity()).isConnected()) {
            dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Dismisses immediately on any connection state change.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(StateChangeEvent event) {
        // The event type carries no check of the new state: any change, connect or disconnect,
        // closes the dialog. dismissAllowingStateLoss does not throw if the fragment's state has
        // already been saved.
        dismissAllowingStateLoss();
    }

}
