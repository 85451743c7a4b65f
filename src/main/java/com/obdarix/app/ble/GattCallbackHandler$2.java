/*
 * Carries one connection-state callback. It first calls the owner's stop, then takes the connected
 * path only for status 0 (GATT_SUCCESS) with new state 2 (STATE_CONNECTED). Every other pair goes
 * to handleConnectionState.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGatt;

class GattCallbackHandler$2 implements Runnable {

    final GattCallbackHandler owner;
    final int status;
    final int newState;
    final BluetoothGatt gatt;

    GattCallbackHandler$2(GattCallbackHandler owner, int status, int i, BluetoothGatt bluetoothgatt) {
        this.owner = owner;
        this.status = status;
        this.newState = i;
        gatt = bluetoothgatt;
    }

    @Override
    public void run() {
        owner.stop();
        if (status != 0 || newState != 2) {
            owner.handleConnectionState(newState, status);
        } else {
            owner.onConnected(gatt);
        }
    }
}
