/*
 * Forces a fresh GATT service discovery on the current connection. rediscoverServices takes the
 * BluetoothGatt from the manager, clears its cached services through reflection and then starts
 * discovery. When discovery cannot start, it falls back to a rescan through the manager.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGatt;

import com.obdarix.app.util.Logger;

import java.lang.reflect.Method;

/**
 * Clears the cached GATT services and starts a new service discovery.
 */
public class GattRefresher {

    private static final String TAG = GattRefresher.class.getSimpleName();

    private final BleManager connection;

    public GattRefresher(BleManager connection) {
        this.connection = connection;
    }

    public void rediscoverServices() {
        Logger.warning(TAG, "Rediscovering services");
        BluetoothGatt gatt = connection.getGatt();

        refreshGatt(gatt);
        if (gatt.discoverServices()) {
            Logger.info(TAG, "Discovering Services...");
        }
        else {
            Logger.warning(TAG, "Could not start rediscovering services");
            connection.rescan();
        }
    }

    // BluetoothGatt.refresh() is hidden, so it is called through reflection
    private static boolean refreshGatt(BluetoothGatt gatt)
    {
        try {
            // getMethod finds only public methods and throws NoSuchMethodException when the method
            // is absent, which ends in the catch block and a false result.
            Method localMethod = gatt.getClass().getMethod("refresh", (Class[]) null);
            if (localMethod != null) {
                return ((Boolean)localMethod.invoke(gatt, (Object[]) null)).booleanValue();
            }
        }
        catch (Exception e) {
            Logger.errorWithThrowable(TAG, "Can't refresh device", e);
            com.crashlytics.android.Crashlytics.logException(e);
        }
        return false;
    }

}
