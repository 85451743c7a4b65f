package com.obdarix.app.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public class TimeSyncCodec extends ClockSync {

    @Override
    public g.a.a.c_2 parseClock(BluetoothGattCharacteristic c) {
        byte[] data = c.getValue();
        // The year is big-endian in bytes 5-6. For example, 0x07 0xD0 gives 2000.
        int year = (data[5] & 0xff) << 8;
        year += (data[6] & 0xff);
        // Month and day are stored zero-based, so 1 is added back. A stored 0 becomes 1.
        int mon = data[4] + 1 & 0xff;
        int day = data[3] + 1 & 0xff;
        return new g.a.a.c_2(year, mon, day,
                data[2] & 0xff, data[1] & 0xff, data[0] & 0xff,
                g.a.a.j.a);
    }

    /**
     * Format: ss mm hh (day - 1) (month - 1) (year hi) (year lo)
     */
    @Override
    public void writeClock(GattQueue queue, BluetoothGattCharacteristic characteristic) {
        g.a.a.c_2 now = new g.a.a.c_2().a(g.a.a.j.a);
        byte[] data = new byte[7];
        data[0] = (byte) now.l();
        data[1] = (byte) now.k();
        data[2] = (byte) now.j();
        data[3] = (byte) (now.i() - 1);
        data[4] = (byte) (now.h() - 1);
        int year = now.f();
        // High byte first, matching parseClock: 2000 is written as 0x07 0xD0.
        data[5] = (byte) (year >> 8);
        data[6] = (byte) (year & 0xff);
        queue.enqueue(GattOperation.write(characteristic, data));
    }
}
