/*
 * Handles firmware versions 20 to 23 by polling instead of waiting for notifications. It reads
 * characteristics 1, 4 and 7 at start. It then polls 7 every 4 s while no download runs, and reads
 * 4 on every tenth poll. A changed fff7 puff count starts a download by writing 0 to
 * characteristic 3. Each write result reaches onControlResult, which advances the pointer until
 * ackCount reaches puffCount and then requests the next memory line. classify counts the records
 * and spots the end of memory, and after more than 20 records it erases memory and then restarts
 * the connection.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obdarix.app.device.Alarm;
import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.DeviceMath;
import com.obdarix.app.util.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Data handler for device versions 20 to 23.
 */
class LegacyDeviceHandler extends DeviceDataHandler {

    private static String TAG = LegacyDeviceHandler.class.getSimpleName();

    /**
     * The executor only keeps time. Each tick posts its work to the host handler.
     */
    private ScheduledExecutorService poller;
    /**
     * Ticks counted since the last extra read of characteristic 4.
     */
    int pollTicks = 0;

    /**
     * Kept here because the base class holds its own copies privately.
     */
    final DeviceSession session;
    final BleManager host;


    LegacyDeviceHandler(DeviceSession session, BleManager host, GattQueue gatt, int version) {
        super(session, host, gatt, version);
        // Only 20 through 23 are accepted. For example, 24 throws.
        if (version < 20 || version > 23) {
            throw new IllegalArgumentException("version " + version);
        }
        this.host = host;
        this.session = session;
        // Characteristic 7 must be readable and characteristic 2 must not be. Any other layout
        // throws GattException.
        boolean success = (session.getCharacteristics().get(7).getProperties()
                & BluetoothGattCharacteristic.PROPERTY_READ) != 0
                && (session.getCharacteristics().get(2).getProperties()
                & BluetoothGattCharacteristic.PROPERTY_READ) == 0;
        if (!success) {
            throw new GattException();
        }
    }

    @Override
    void start() {
        // While the host sleeps, no polling starts.
        if(!host.isSleeping()) {
            startPolling();
        }
    }

    @Override
    void stop() {
        // Stops future ticks and resets the download counters. lastPuffCount survives, so a later
        // poll starts a download only if the count differs from the last one seen.
        if (poller != null) {
            poller.shutdownNow();
            poller = null;
        }
        ackCount = 0;
        puffCount = 0;
    }

    @Override
    void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        switch (AppUtils.shortUuid(characteristic.getUuid())) {
            case "fff7":
                // start downloading when the puff count changes
                int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                Logger.debug(TAG, "puff count : " + value);
                // Starting from 0, a first read of 0 does nothing, while a read of 5 stores 5 and
                // starts a download. A repeated value returns without reaching the base class.
                if (value != lastPuffCount) lastPuffCount = value;
                else return;
                startReadingPuffs();
                break;
            default:
                super.onCharacteristicRead(characteristic);
        }
    }

    /**
     * Read the initial values and start polling the device.
     */
    private void startPolling() {
        // Cancels any earlier schedule, so two pollers never run at once.
        stop();
        getGatt().enqueueRead(session.getCharacteristics().get(1));
        reportStoredVersion();
        getGatt().enqueueRead(session.getCharacteristics().get(4));
        getGatt().enqueueRead(session.getCharacteristics().get(7));
        // set up polling
        poller = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes after 8 s. Later ticks follow 4 s after each previous one ends.
        poller.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                host.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Polling is paused while records are being downloaded.
                        if (!session.isRunning()) {
                            getGatt().enqueueRead(session.getCharacteristics().get(7));
                            // pollTicks climbs from 0. On the tick where it reads 10,
                            // characteristic 4 is read and the counter restarts at 1, so later
                            // extra reads come every tenth tick.
                            if (pollTicks >= 10) {
                                // every 10th poll
                                pollTicks = 0;
                                getGatt().enqueueRead(session.getCharacteristics().get(4));
                            }
                            pollTicks++;
                        }
                    }
                });
            }
        }, 8L,
                4L, TimeUnit.SECONDS);

        // reportVersion sends only once per handler, so this is ignored if reportStoredVersion
        // already went through.
        reportVersion("1.0");
    }

    private int puffCount;
    private int ackCount = 0;
    private int lastPuffCount = 0;

    @Override
    protected void onControlResult(byte i) {
        // Result 0 resets the acknowledgements and result 1 counts one. With puffCount 3, acks 1
        // and 2 advance the pointer, and ack 3 requests a memory line.
        if (i == 0 || i == 1) {
            // advance pointer
            if (i == 1) {
                ackCount++;
            } else {
                ackCount = 0;
            }
            if (ackCount < puffCount) {
                advancePointer();
            } else {
                // request next memory line
                requestMemoryLine();
            }
        } else if (i == 2) {
            // Result 2 is the echo of the erase command written by eraseMemory.
            Logger.error(TAG, "Should have disconnected after erasing memory");
        }
    }

    @Override
    protected PacketType classify(byte[] bytes) {
        PacketType cls;
        if (isEndOfMemory(bytes)) {
            // Erases only when more than 20 records were read. With exactly 20, memory is kept.
            if (puffCount > 20) {
                // if there were enough records
                eraseMemory();
            }
            cls = PacketType.OVERFLOW;
        } else {
            // Every packet that is not the end marker counts as a record, so this classifier
            // yields only PUFF or OVERFLOW.
            puffCount++;
            cls = PacketType.PUFF;
        }
        return cls;
    }

    /**
     * Determine if the packet marks the end of the memory region.
     *
     * @return true if it's the end of the memory.
     */
    private boolean isEndOfMemory(byte[] data) {
        // && binds tighter than ||, so either bytes 0–1 or bytes 2–4 all being 0xFF mark the end.
        return data[0] == -1 && data[1] == -1
                || data[2] == -1 && data[3] == -1 && data[4] == -1;
    }

    /**
     * Erase the device's memory and restart the connection.
     */
    private void eraseMemory() {
        // Writes command 2 to characteristic 3, resets the counters and rereads 4. After 8 s it
        // fully stops the host and rescans.
        byte[] writeValue = new byte[]{2};
        getGatt().enqueue(GattOperation.write(session.getCharacteristics().get(3), writeValue));
        puffCount = 0;
        ackCount = 0;
        getGatt().enqueueRead(session.getCharacteristics().get(4));
        host.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                host.fullStop();
                host.rescan();
            }
        }, 8000L);
    }

    @Override
    void startReadingPuffs() {
        // Downloads start only for sessions that reconnect automatically.
        if(session.isAutoReconnect()) {
            Logger.info(TAG, "Start reading puffs");
            byte[] writeValue = new byte[]{0};
            getGatt().enqueue(GattOperation.write(session.getCharacteristics().get(3), writeValue));
        }
    }

    @Override
    public ClockSync createCodec() {
        return new TimeSyncCodec();
    }

    private void reportStoredVersion() {
        reportVersion(String.valueOf(getDeviceRepository().getTwist(session.getAddress(), host.getUserId())));
    }

    @Override
    void writeTwist(int twistLevel) {
        byte[] value = DeviceMath.encodeTwist(twistLevel);
        getGatt().enqueue(GattOperation.write(session.getCharacteristics().get(2), value));
    }

    @Override
    void writeAlarm(Alarm a) {
        // Sent little-endian. For example, raw 0x0102 becomes {0x02, 0x01}.
        int ra = a.toRaw();
        byte lo = (byte) (ra & 0xff);
        byte hi = (byte) ((ra >> 8) & 0xff);
        final byte[] alarm = new byte[]{lo, hi};
        getGatt().enqueue(GattOperation.write(session.getCharacteristics().get(9), alarm));
    }

    @Override
    protected void onMemoryError() {
        // Here a memory error erases memory instead of posting BleTimeoutEvent.
        eraseMemory();
    }
}
