/*
 * Asks the user to confirm a device reset and, on confirmation, sends the reset over the current
 * BLE session. If nothing is connected, there is no session, or resetDevice returns false, the
 * dialog only closes. Otherwise a rescan is scheduled five seconds later and a ResetDoneDialog
 * follows.
 */
package com.obdarix.app.device;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ble.BleManager;
import com.obdarix.app.ble.DeviceSession;
import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

public class ResetConfirmDialog extends AlertDialogFragment {

    /**
     * The message resource id is passed in the arguments bundle, so it survives the fragment being
     * recreated.
     */
    public static ResetConfirmDialog newInstance(int txtId) {
        ResetConfirmDialog f = new ResetConfirmDialog();
        Bundle args = new Bundle();
        args.putInt("text", txtId);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void buildContent(AlertDialogBuilder b, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, the default reset message is shown under the title.
        View layout = inflater.inflate(R.layout.dialog_picture, container, true);
        ((TextView)layout.findViewById(R.id.dialog_main)).setText(R.string.obdarix_pref_reset);
        ((TextView)layout.findViewById(R.id.dialog_secondary)).setText(
                getArguments() != null ? getArguments().getInt("text") :
                R.string.obdarix_pref_reset_dial);
        b.setPositiveButton(R.string.obdarix_pref_reset_btn_pos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final BleManager m = BleManager.getInstance(getActivity());
                DeviceSession session = m.getDiscovery();
                // The order of the checks matters: session is tested for null before resetDevice
                // is called on it.
                if(!m.isConnected() || session == null || !session.resetDevice())
                    return;

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m.rescan();
                    }
                }, 5000);

                (new ResetDoneDialog()).show(getFragmentManager(), null);
            }
        }).setNegativeButton(android.R.string.cancel, null);
    }

}
