/*
 * Converts the device clock to and from a 7-byte UTC layout, with the day and month stored
 * zero-based and the year big-endian. parseClock builds a DateTime from a read value, and
 * writeClock enqueues the current UTC time.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public class TimeSyncCodec extends ClockSync {

    @Override
    public org.joda.time.DateTime parseClock(BluetoothGattCharacteristic c) {
        byte[] data = c.getValue();
        // Byte 5 is the high byte and byte 6 the low byte of the year.
        int year = (data[5] & 0xff) << 8;
        year += (data[6] & 0xff);
        // + binds before &, so the stored zero-based month is incremented first and then masked.
        // For example, 0 becomes month 1.
        int mon = data[4] + 1 & 0xff;
        int day = data[3] + 1 & 0xff;
        return new org.joda.time.DateTime(year, mon, day,
                data[2] & 0xff, data[1] & 0xff, data[0] & 0xff,
                org.joda.time.DateTimeZone.UTC);
    }

    /**
     * Format: ss mm hh (day - 1) (month - 1) (year hi) (year lo)
     */
    @Override
    public void writeClock(GattQueue queue, BluetoothGattCharacteristic characteristic) {
        // The current time is taken in UTC, matching the zone parseClock assumes.
        org.joda.time.DateTime now = new org.joda.time.DateTime().withZone(org.joda.time.DateTimeZone.UTC);
        byte[] data = new byte[7];
        data[0] = (byte) now.getSecondOfMinute();
        data[1] = (byte) now.getMinuteOfHour();
        data[2] = (byte) now.getHourOfDay();
        data[3] = (byte) (now.getDayOfMonth() - 1);
        data[4] = (byte) (now.getMonthOfYear() - 1);
        int year = now.getYear();
        data[5] = (byte) (year >> 8);
        data[6] = (byte) (year & 0xff);
        queue.enqueue(GattOperation.write(characteristic, data));
    }
}
