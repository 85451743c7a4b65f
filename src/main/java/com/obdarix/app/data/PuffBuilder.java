package com.obdarix.app.data;

import android.location.Location;

import com.obdarix.app.util.DeviceMath;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Builds a Puff from one puff record of the device's data line (characteristic 5).
 * V2 (protocol below 34), 11 bytes, big-endian: [0] second, [1] minute, [2] hour, [3] day - 1,
 * [4] month - 1, [5-6] year (device clock, UTC, as TimeSyncCodec), [7-8] duration ms,
 * [9-10] impedance mOhm.
 * V3 (protocol 34 and up), 9 bytes, little-endian: [0] 0x01, [1-4] device clock in seconds since
 * 2000-01-01 UTC (as UnixClockSync), [5-6] duration ms, [7-8] impedance mOhm.
 */
public class PuffBuilder {
    private final long userId;
    private String mac;
    private long baseTimeMs;
    private int nicotineLevel;
    private long deviceTimeMs;
    private int durationMs;
    private int impedance;
    private Double latitude, longitude;

    public PuffBuilder(long userId) {
        this.userId = userId;
    }

    public PuffBuilder setMac(String mac) {
        this.mac = mac;
        return this;
    }

    /**
     * The device clock minus the phone clock, in ms.
     */
    public PuffBuilder setBaseTimeMs(long baseTimeMs) {
        this.baseTimeMs = baseTimeMs;
        return this;
    }

    public PuffBuilder setNicotineLevel(int nicotineLevel) {
        this.nicotineLevel = nicotineLevel;
        return this;
    }

    /**
     * Throws IllegalArgumentException for a short record or an impossible date.
     */
    public PuffBuilder parseV2Packet(byte[] data) {
        checkLength(data, 11);
        // Joda's IllegalFieldValueException is an IllegalArgumentException.
        deviceTimeMs = new DateTime(((data[5] & 0xff) << 8) + (data[6] & 0xff), (data[4] & 0xff) + 1,
                (data[3] & 0xff) + 1, data[2] & 0xff, data[1] & 0xff, data[0] & 0xff, DateTimeZone.UTC).getMillis();
        durationMs = ((data[7] & 0xff) << 8) + (data[8] & 0xff);
        impedance = ((data[9] & 0xff) << 8) + (data[10] & 0xff);
        return this;
    }

    public PuffBuilder parseV3Packet(byte[] data) {
        checkLength(data, 9);
        deviceTimeMs = DeviceMath.readTimestamp(data, 1) * 1000L;
        durationMs = (data[5] & 0xff) + ((data[6] & 0xff) << 8);
        impedance = (data[7] & 0xff) + ((data[8] & 0xff) << 8);
        return this;
    }

    private static void checkLength(byte[] data, int length) {
        if (data == null || data.length < length) {
            throw new IllegalArgumentException("short puff record");
        }
    }

    /**
     * A null location leaves the puff without coordinates.
     */
    public PuffBuilder setLocation(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        return this;
    }

    public Puff build() {
        return new Puff(0, userId, mac, (deviceTimeMs - baseTimeMs) / 1000, durationMs, nicotineLevel, impedance,
                latitude, longitude);
    }
}
