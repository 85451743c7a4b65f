/*
 * Tracks how far a device clock has drifted from the phone clock. readClock decodes the
 * characteristic through the subclass's parseClock and stores device time minus phone time.
 * syncIfDrifted later asks writeClock to push the phone time once that drift exceeds 15 seconds.
 * Until readClock runs the offset is 0, so no sync happens.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obdarix.app.util.Logger;

public abstract class ClockSync {

    private static final String TAG = ClockSync.class.getSimpleName();

    private long offsetMillis;

    public void readClock(BluetoothGattCharacteristic characteristic) {
        org.joda.time.DateTime time = parseClock(characteristic);
        Logger.info(TAG, "Clock: " + time);
        // A positive offset means the device clock is ahead of the phone. For example, a device at
        // 10:00:20 against a phone at 10:00:00 stores 20000.
        offsetMillis = time.getMillis() - System.currentTimeMillis();
    }

    public void syncIfDrifted(GattQueue writer, BluetoothGattCharacteristic characteristic) {
        // Integer division truncates toward zero. An offset of 15999 ms counts as 15 s and is left
        // alone, while 16000 ms gives 16 and triggers a write. Negative offsets behave the same
        // way.
        if (Math.abs(getOffsetMillis() / 1000) > 15) {
            writeClock(writer, characteristic);
        }
    }

    public long getOffsetMillis() {
        return offsetMillis;
    }

    protected abstract org.joda.time.DateTime parseClock(BluetoothGattCharacteristic characteristic);

    protected abstract void writeClock(GattQueue writer, BluetoothGattCharacteristic characteristic);
}
