/*
 * Runs Bluetooth LE discovery through the platform's BluetoothLeScanner, filtered to one fixed
 * service UUID in low-power mode. beginScan gets the scanner from the adapter and starts it with
 * the shared callback, and endScan stops it with that same callback. Every single or batched
 * result finishes the restart step on scanState as a success and passes each device with its
 * signal strength to onDeviceFound. A scan failure logs the error code, finishes the step as
 * failed and stops scanning.
 */
package com.obdarix.app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleScanner2 extends BleScanner {

    static final String TAG = BleScanner2.class.getSimpleName();
    /**
     * Kept from beginScan so that endScan stops the same scanner; it is null until beginScan has
     * run.
     */
    private BluetoothLeScanner scanner;
    final BluetoothRestarter scanState;

    BleScanner2(BleManager connection, BluetoothRestarter scanState) {
        super(connection);
        this.scanState = scanState;
    }

    /**
     * One instance serves both start and stop, because the platform matches stopScan to the
     * callback object that was given to startScan.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            scanState.finishRestartStep(true);
            onDeviceFound(result.getDevice(), result.getRssi());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            scanState.finishRestartStep(true);
            for (ScanResult r : results)
                onDeviceFound(r.getDevice(), r.getRssi());
        }

        @Override
        public void onScanFailed(int i) {
            Log.e(TAG, "onScanFailed, error: " + i);
            scanState.finishRestartStep(false);
            stopScanning();
        }
    };

    @Override
    protected void beginScan(BluetoothAdapter adapter) {
        scanner = adapter.getBluetoothLeScanner();

            List<ScanFilter> filters = new ArrayList<>();
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))).build());

            // Low-power mode scans less often than the other modes, so results can take longer to
            // arrive.
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
            scanner.startScan(filters, settings, scanCallback);
    }

    @Override
    protected void endScan(BluetoothAdapter mBluetoothAdapter) {
        scanner.stopScan(scanCallback);
    }

}
