/*
 * Restarts the Bluetooth adapter by stopping the host, turning the adapter off, waiting for the
 * off broadcast or a 10-second timeout, then turning it on and asking the host to rescan once the
 * on broadcast arrives. Broadcast receivers and the timeout task share the offReceiver and
 * restartTimeout state. Failures to disable or enable unregister their receiver and report the
 * adapter as broken. The restarting flag decides whether a failed step reported through
 * finishRestartStep posts a restart-needed event or a broken-adapter event.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.obdarix.app.util.Logger;

/**
 * Bluetooth adapter restarter.
 */
public class BluetoothRestarter {

    static final String TAG = BluetoothRestarter.class.getSimpleName();

    /**
     * Supplies the handler, context and adapter, and performs the full stop and the rescan.
     */
    BleManager host;

    /**
     * Set by restart(). Cleared by a successful finishRestartStep or by reportAdapterBroken. Not
     * cleared when the adapter comes back on.
     */
    private boolean restarting = false;

    /**
     * A single instance, so that removeCallbacks can cancel exactly the timeout posted in
     * disableAdapter.
     */
    final Runnable restartTimeout = new RestartTimeoutTask(this);

    /** Receiver waiting for the adapter off signal, or null when none is registered. */
    private BroadcastReceiver offReceiver = null;

    BluetoothRestarter(BleManager host) {
        this.host = host;
    }

    void finishRestartStep(boolean success) {
        if (success) {
            restarting = false;
        } else {
            // A failed step outside a restart asks for one. A failed step during a restart means
            // the restart itself failed.
            resumeRestart();
        }
    }

    private void resumeRestart() {
        if (!restarting) {
            notifyRestartNeeded();
        } else {
            reportAdapterBroken();
        }
    }

    private void notifyRestartNeeded() {
        Logger.warning(TAG, "onRestartBluetoothNeeded");
        // Posts a ListenerWrapper holding this restarter on the default EventBus.
        de.greenrobot.event.EventBus.getDefault().post(new ListenerWrapper(this));
    }
    /**
     * Disable the bluetooth adapter, and re-enable it, causing the entire bluetooth stack to restart.
     */
    public void restart() {
        Logger.info(TAG, "restartBluetooth");
        // Marks the restart as in progress, so any failure from here on is reported as a broken
        // adapter rather than as a new restart request.
        restarting = true;
        host.fullStop();
        // If the adapter is already off, the disable phase is skipped and enabling starts at once.
        if (host.isBluetoothEnabled()) {
            disableAdapter();
        } else {
            enableAdapter();
        }
    }

    /**
     * Disable Bluetooth and start waiting for the adapter off signal.
     */
    private void disableAdapter() {
        // If no STATE_OFF arrives within 10 s, RestartTimeoutTask calls enableAdapter anyway,
        // which also drops the off receiver.
        host.getHandler().postDelayed(this.restartTimeout, 10000L);
        // start listening for bluetooth off
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra yields 0, which never equals STATE_OFF, so the broadcast is
                // ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_OFF) {
                    Logger.info(TAG, "received state off");
                    // stop listening
                    host.getContext().unregisterReceiver(this);
                    // Cleared here so that enableAdapter does not unregister this receiver a
                    // second time, which Android rejects with IllegalArgumentException.
                    offReceiver = null;
                    // cancel restart timeout task
                    host.getHandler().removeCallbacks(BluetoothRestarter.this.restartTimeout);
                    enableAdapter();
                }
            }
        };
        // Registered before disable() is called, so the off broadcast cannot arrive unheard.
        host.getContext().registerReceiver(receiver, filter);
        offReceiver = receiver;
        // disable the adapter
        BluetoothAdapter btAdapter = host.getAdapter();
        // A null adapter or a refused disable undoes the receiver and the timeout before
        // reporting.
        if (btAdapter == null || !btAdapter.disable()) {
            Logger.info(TAG, "Bluetooth disable failed");
            host.getContext().unregisterReceiver(receiver);
            offReceiver = null;
            host.getHandler().removeCallbacks(this.restartTimeout);
            reportAdapterBroken();
        }
    }

    /**
     * Actually start bluetooth and wait for the adapter enabled signal
     */
    final void enableAdapter() {
        // Only non-null when the timeout fired before STATE_OFF arrived.
        if (offReceiver != null) {
            host.getContext().unregisterReceiver(offReceiver);
            offReceiver = null;
        }
        // start listening for bluetooth on
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_ON) {
                    Logger.info(TAG, "received state on");
                    host.getContext().unregisterReceiver(this);
                    host.rescan();
                }
            }
        };
        host.getContext().registerReceiver(receiver, filter);
        // enable the adapter
        BluetoothAdapter btAdapter = host.getAdapter();
        // The short-circuit treats a missing adapter as a failed enable.
        boolean enabled = btAdapter != null && btAdapter.enable();
        if (!enabled) {
            Logger.info(TAG, "Bluetooth enable failed");
            host.getContext().unregisterReceiver(receiver);
            reportAdapterBroken();
        }
    }

    /**
     * Ends the restart and posts a BleRequest on the EventBus.
     */
    private void reportAdapterBroken() {
        restarting = false;
        Log.w(TAG, "onBluetoothAdapterBroken");
        de.greenrobot.event.EventBus.getDefault().post(new BleRequest());
    }
}
