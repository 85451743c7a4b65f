/*
 * Passes a characteristic change notification to the owner's queue, with the session that
 * owner.discovery holds at run time.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGattCharacteristic;

class GattCallbackHandler$8 implements Runnable {

    final GattCallbackHandler owner;
    final BluetoothGattCharacteristic characteristic;

    GattCallbackHandler$8(GattCallbackHandler owner, BluetoothGattCharacteristic bluetoothgattcharacteristic) {
        this.owner = owner;
        this.characteristic = bluetoothgattcharacteristic;
    }

    @Override
    public void run() {
        owner.queue.handleNotification(characteristic, owner.discovery);
    }
}
