/*
 * Adds to BleActivity a Bluetooth-enable prompt that appears once per activity instance, and
 * starts the BLE manager on every resume once a session has started.
 */
package com.obdarix.app;

public abstract class BluetoothGuardActivity extends BleActivity {

    private boolean bluetoothRequested = false;

    @Override
    protected void onResume() {
        super.onResume();

        // Ask only once to enable Bluetooth.
        if (!getBleService().isBluetoothEnabled() && !bluetoothRequested) {
            requestBluetooth();
            bluetoothRequested = true;
        }
        if (getSessionStart() > 0) {
            getBleService().start();
        }
    }
}
