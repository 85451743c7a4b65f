/*
 * Passes a characteristic read result and its status to the owner's queue. The session passed
 * along is whichever one owner.discovery holds when this runs, not when it was created.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGattCharacteristic;

class GattCallbackHandler$5 implements Runnable {

    final GattCallbackHandler owner;
    final BluetoothGattCharacteristic characteristic;
    final int status;

    GattCallbackHandler$5(GattCallbackHandler owner, BluetoothGattCharacteristic bluetoothgattcharacteristic, int i) {
        this.owner = owner;
        this.characteristic = bluetoothgattcharacteristic;
        this.status = i;
    }

    @Override
    public void run() {
        owner.queue.handleReadResult(characteristic, status, owner.discovery);
    }
}
