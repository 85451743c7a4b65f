/*
 * A scanner built on BluetoothAdapter.startLeScan, which BleManager picks when
 * Secrets.isLollipopOrNewer is false. Each scan ends automatically 15 s after it starts, through a
 * posted runnable. Results go to BleScanner.onDeviceFound, and the restarter learns whether
 * starting or stopping succeeded.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.obdarix.app.util.Logger;

@SuppressWarnings("deprecation")
public class LegacyScanner extends BleScanner implements BluetoothAdapter.LeScanCallback {

    private static final String TAG = LegacyScanner.class.getSimpleName();

    private final BluetoothRestarter listener;

    private final Handler handler;

    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScanning();
        }
    };

    LegacyScanner(BleManager manager, BluetoothRestarter listener) {
        super(manager);
        this.listener = listener;

        this.handler = manager.getHandler();
    }

    @Override
    protected void beginScan(BluetoothAdapter adapter) {
        if (adapter.startLeScan(this)) {
            Logger.info(TAG, "scanning for 15 seconds");
            // Scans are limited to 15 s; the restarter step is reported successful only after the
            // scan has started.
            handler.postDelayed(stopScanRunnable, 15000);

            listener.finishRestartStep(true);
        } else {
            listener.finishRestartStep(false);
        }
    }

    @Override
    protected void stopScanning() {
        // Cancelling the timer here means a manual stop leaves no stray runnable that could end a
        // later scan.
        handler.removeCallbacks(stopScanRunnable);

        super.stopScanning();
    }

    @Override
    protected void endScan(BluetoothAdapter adapter) {
        try {
            adapter.stopLeScan(this);
        } catch (NullPointerException throwable) {
            Logger.errorWithThrowable(TAG, "stop scan", throwable);

            listener.finishRestartStep(false);
        }
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        onDeviceFound(bluetoothDevice, rssi);
    }
}
