/*
 * Shows a non-cancelable prompt that makes the connected device blink while a 15-second countdown
 * runs. onStart checks that the BLE manager is connected and has a discovered session, then starts
 * the blink; otherwise it dismisses the dialog at once. onStop turns the lights off again. Yes
 * hands the session to the hosting AddObdarixActivity for setup. No and the timeout both call
 * fullStop on the manager. onDismiss cancels the timer so it cannot fire after the dialog is gone.
 */
package com.obdarix.app.device;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ble.BleManager;
import com.obdarix.app.ble.ConnectionState;
import com.obdarix.app.ble.DeviceSession;
import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

public class CountdownDialog extends AlertDialogFragment {
    int secondsLeft;
    private CountDownTimer countDownTimer;

    @Override
    protected void buildContent(AlertDialogBuilder builder, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back and outside taps are ignored, so only the buttons or the timeout can end the
        // dialog.
        setCancelable(false);
        // build view
        View v = inflater.inflate(R.layout.dialog_blink, container);
        // set up animations
        final TextView secondary = (TextView) v.findViewById(R.id.dialog_secondary);
        secondary.setText(String.valueOf(secondsLeft));
        ImageView icon = (ImageView) v.findViewById(R.id.dialog_blink);
        // Alpha goes from 1 to 0.2 in 500 ms and then reverses, giving a one-second pulse that
        // repeats forever.
        ObjectAnimator anim = ObjectAnimator.ofFloat(icon, "alpha", 1, 0.2f);
        anim.setDuration(500);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.start();
        // set up countdown callback
        secondsLeft = 15;
        // The timer runs 15000 ms with a tick every 1000 ms; a tick with 14999 ms left shows 14,
        // by integer division.
        countDownTimer = new CountDownTimer(1000 * secondsLeft, 1000) {
            @Override
            public void onTick(long l) {
                secondsLeft = (int) (l / 1000);
                secondary.setText(String.valueOf(secondsLeft));
            }

            @Override
            public void onFinish() {
                dismissAndDisconnect();
            }
        };
        countDownTimer.start();
        // set up buttons
        builder.setPositiveButton(R.string.g_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DeviceSession session = BleManager.getInstance(getActivity()).getDiscovery();
                if (session != null) {
                    ((AddObdarixActivity) getActivity()).showSetupDialog(session);
                }
            }
        });
        builder.setNegativeButton(R.string.g_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                BleManager.getInstance(getActivity()).fullStop();
            }
        });
    }

    /**
     * Uses dismissAllowingStateLoss because the timer can finish after the activity has saved its
     * state, where a plain dismiss would throw; the BLE manager is then stopped.
     */
    final void dismissAndDisconnect() {
        dismissAllowingStateLoss();
        BleManager.getInstance(getActivity()).fullStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        BleManager manager = BleManager.getInstance(getActivity());
        DeviceSession session = manager.getDiscovery();
        // The blink needs both a live connection and a discovered session; without them the dialog
        // closes and nothing is started.
        if (manager.getState() == ConnectionState.CONNECTED && session != null) {
            manager.start();
            session.blinkWhite();
        } else {
            dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DeviceSession session = BleManager.getInstance(getActivity()).getDiscovery();
        if (session != null) {
            session.turnLightsOff();
        }
    }

    @Override
    public void onDismiss(DialogInterface diPalog) {
        super.onDismiss(diPalog);
        // Without this, the pending timer would still reach onFinish and stop the BLE manager
        // after the user has already answered.
        countDownTimer.cancel();
    }
}
