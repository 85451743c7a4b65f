/*
 * Passes a descriptor result and its status to the owner's queue. Unlike the read and write
 * runnables, it passes no session.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGattDescriptor;

class GattCallbackHandler$7 implements Runnable {

    final GattCallbackHandler owner;
    final BluetoothGattDescriptor descriptor;
    final int status;

    GattCallbackHandler$7(GattCallbackHandler owner, BluetoothGattDescriptor bluetoothgattdescriptor, int i) {
        this.owner = owner;
        this.descriptor = bluetoothgattdescriptor;
        this.status = i;
    }

    @Override
    public void run() {
        owner.queue.handleDescriptorResult(descriptor, status);
    }
}
