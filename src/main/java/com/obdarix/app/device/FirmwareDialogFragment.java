/*
 * Shows one of two dialogs, chosen by BondingCheck.needsBonding: a non-cancelable bonding prompt
 * or a firmware update notice. Both reuse the picture dialog layout and offer a button that opens
 * FirmwareActivity. The bonding prompt's OK asks the BleManager discovery session to ensure
 * bonding and shows a toast when that fails. Cancelling the dialog makes BleManager rescan.
 */
package com.obdarix.app.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarix.app.R;
import com.obdarix.app.ble.BleManager;
import com.obdarix.app.ble.DeviceSession;
import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

public class FirmwareDialogFragment extends AlertDialogFragment {

    @Override
    protected void buildContent(AlertDialogBuilder builder, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (BondingCheck.needsBonding()) {
            buildBondView(builder, inflater, container);
        } else {
            buildFirmwareUpdateView(builder, inflater, container);
        }

    }

    private void buildFirmwareUpdateView(AlertDialogBuilder builder, LayoutInflater inflater, ViewGroup container) {

        View contentView = inflater.inflate(R.layout.dialog_picture, container);

        final TextView title = (TextView) contentView.findViewById(R.id.dialog_main);
        title.setText(R.string.dial_fw_update_title);
        final TextView message = (TextView) contentView.findViewById(R.id.dialog_secondary);
        message.setText(R.string.dial_fw_upgrade_5_0_msg);

        builder.setPositiveButton(R.string.dial_btn_pos_firmware, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), FirmwareActivity.class);
                startActivity(intent);
            }
        });
    }

    private void buildBondView(AlertDialogBuilder builder, LayoutInflater inflater, ViewGroup container) {

        // setCancelable(false) keeps back press and outside taps from dismissing this variant, so
        // onCancel and its rescan apply to the update variant.
        setCancelable(false);

        View contentView = inflater.inflate(R.layout.dialog_picture, container);

        final TextView title = (TextView) contentView.findViewById(R.id.dialog_main);
        title.setText(R.string.dial_bond_title);
        final TextView message = (TextView) contentView.findViewById(R.id.dialog_secondary);
        message.setText(R.string.dial_bond_msg);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null session and a false result from ensureBonded both show the error toast.
                DeviceSession session = BleManager.getInstance(getActivity()).getDiscovery();
                if (session==null || !session.ensureBonded()) {
                    Toast.makeText(getActivity(), R.string.dial_bond_error_toast, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNeutralButton(R.string.dial_btn_pos_firmware, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), FirmwareActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Asks the shared BleManager to rescan once the dialog is cancelled.
        BleManager.getInstance(getActivity()).rescan();
    }
}
