package com.obdarix.app.data;

import com.google.gson.JsonObject;

/**
 * One puff recorded by a device. The timestamp is in seconds, on the phone's clock.
 */
public class Puff {
    final long rowId;
    final long userId;
    final String mac;
    final long timestamp;
    final int durationMs;
    final int nicotineLevel;
    final int impedance;
    final Double latitude, longitude;

    Puff(long rowId, long userId, String mac, long timestamp, int durationMs, int nicotineLevel, int impedance,
         Double latitude, Double longitude) {
        this.rowId = rowId;
        this.userId = userId;
        this.mac = mac;
        this.timestamp = timestamp;
        this.durationMs = durationMs;
        this.nicotineLevel = nicotineLevel;
        this.impedance = impedance;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getRowId() {
        return rowId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The device's Bluetooth address.
     */
    public String getUniqueId() {
        return mac;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public int getNicotineLevelMgMl() {
        return nicotineLevel;
    }

    public int getImpedanceMohm() {
        return impedance;
    }

    /**
     * The puff's nicotine in mg (HomeLoader's formula); a cigarette gives about 1 mg.
     */
    public double getEquivalentCigs() {
        return (0.8892 * durationMs / 1000 + 1.4232) * nicotineLevel / 1000;
    }

    /**
     * One element of the "puffs" array sent to /puff/add.json.
     */
    public JsonObject toJsonObject() {
        JsonObject o = new JsonObject();
        o.addProperty("unique_id", mac);
        o.addProperty("timestamp", timestamp);
        o.addProperty("duration_ms", durationMs);
        o.addProperty("nicotine_level_mgml", nicotineLevel);
        o.addProperty("impedance_mohm", impedance);
        if (latitude != null) {
            o.addProperty("gps_lat", latitude);
            o.addProperty("gps_long", longitude);
        }
        return o;
    }
}
