/*
 * Handles the result of GATT service discovery. A non-zero status shows a toast, logs a warning
 * and asks the manager to rescan. On success the shared queue is reset and a new DeviceSession
 * replaces owner.discovery. If that session recognises the characteristic layout, the owner
 * continues with onServicesReady; otherwise GattRefresher rediscovers the services.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.widget.Toast;

import com.obdarix.app.util.Logger;

class GattCallbackHandler$4 implements Runnable {

    final GattCallbackHandler owner;
    final int status;
    final BluetoothGatt gatt;

    GattCallbackHandler$4(GattCallbackHandler owner, int status, BluetoothGatt bluetoothgatt) {
        this.owner = owner;
        this.status = status;
        this.gatt = bluetoothgatt;
    }

    @Override
    public void run() {
        Context context = owner.manager.getContext();
        if (status != 0) {
            Toast.makeText(context, "Service discovery failed", Toast.LENGTH_SHORT).show();
            Logger.warning(GattCallbackHandler.TAG, "Service discovery failed. Status: " + status);
            owner.manager.rescan();
        } else {
            Logger.info(GattCallbackHandler.TAG, "Discovered services");
            owner.queue.reset();
            // Building the session also records the local adapter address.
            owner.discovery = new DeviceSession(gatt.getDevice(), owner.manager, owner.queue);
            if (owner.discovery.discoverCharacteristics(gatt.getServices())) {
                owner.onServicesReady(gatt);
            } else {
                new GattRefresher(owner.manager).rediscoverServices();
            }
        }
    }
}
