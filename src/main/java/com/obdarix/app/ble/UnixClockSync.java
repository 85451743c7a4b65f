/*
 * Clock codec for a device that keeps Unix time in whole seconds. Parsing reads a timestamp from
 * offset 0 of the value. Writing sends the phone's current seconds plus its whole-hour offset from
 * UTC.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obdarix.app.util.DeviceMath;

import java.util.TimeZone;

public class UnixClockSync extends ClockSync {

    @Override
    public org.joda.time.DateTime parseClock(BluetoothGattCharacteristic characteristic) {
        int secondsEpoch = DeviceMath.readTimestamp(characteristic.getValue(), 0);
        // Multiplying by the long 1000L keeps the millisecond value from overflowing int.
        return new org.joda.time.DateTime(secondsEpoch * 1000L);
    }

    @Override
    public void writeClock(GattQueue writer, BluetoothGattCharacteristic characteristic) {
        int seconds = (int) (System.currentTimeMillis() / 1000);
        // The helper writes the timestamp, then byte 4 is set separately.
        byte[] data = new byte[5];
        DeviceMath.writeTimestamp(seconds, data);

        // hour offset from UTC
        data[4] = (byte) (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 3600);
        writer.enqueue(GattOperation.write(characteristic, data));
    }
}
