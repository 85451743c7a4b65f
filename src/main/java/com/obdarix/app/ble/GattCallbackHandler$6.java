/*
 * Passes a characteristic write result and its status to the owner's queue. The session passed
 * along is whichever one owner.discovery holds when this runs, not when it was created.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGattCharacteristic;

class GattCallbackHandler$6 implements Runnable {

    final GattCallbackHandler owner;
    final BluetoothGattCharacteristic characteristic;
    final int status;

    GattCallbackHandler$6(GattCallbackHandler owner, BluetoothGattCharacteristic bluetoothgattcharacteristic, int i) {
        this.owner = owner;
        this.characteristic = bluetoothgattcharacteristic;
        this.status = i;
    }

    @Override
    public void run() {
        owner.queue.handleWriteResult(characteristic, status, owner.discovery);
    }
}
