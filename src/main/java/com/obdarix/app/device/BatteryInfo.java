/*
 * Holds one device's battery readings in final fields: the current, highest and lowest voltage in
 * millivolts, the time of each extreme, and a full flag for the highest. Gson maps the fields from
 * the snake_case keys in the annotations.
 */
package com.obdarix.app.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BatteryInfo implements Serializable {

    @SerializedName("device_id")
    private final long deviceId;

    @SerializedName("battery_mv")
    private final int batteryMv;

    @SerializedName("battery_max_mv")
    private final int batteryMaxMv;

    /**
     * toString reads this as seconds since the epoch; batteryMinDate is read the same way.
     */
    @SerializedName("battery_max_date")
    private final int batteryMaxDate;

    @SerializedName("battery_max_full")
    private final boolean batteryMaxFull;

    @SerializedName("battery_min_mv")
    private final int batteryMinMv;

    @SerializedName("battery_min_date")
    private final int batteryMinDate;

    public BatteryInfo(long deviceId, int batteryMv, int batteryMaxMv, int batteryMaxDate, boolean batteryMaxFull, int batteryMinMv, int batteryMinDate) {
        this.deviceId = deviceId;
        this.batteryMv = batteryMv;
        this.batteryMaxMv = batteryMaxMv;
        this.batteryMaxDate = batteryMaxDate;
        this.batteryMaxFull = batteryMaxFull;
        this.batteryMinMv = batteryMinMv;
        this.batteryMinDate = batteryMinDate;
    }

    @Override
    public String toString() {
        return "BatteryInfo{" +
                "mDeviceId=" + deviceId +
                ", mBatteryMv=" + batteryMv +
                ", mBatteryMaxMv=" + batteryMaxMv +
                ", mBatteryMaxDate=" + new org.joda.time.DateTime(batteryMaxDate * 1000L) +
                ", mBatteryMaxFull=" + batteryMaxFull +
                ", mBatteryMinMv=" + batteryMinMv +
                ", mBatteryMinDate=" + new org.joda.time.DateTime(batteryMinDate * 1000L) +
                '}';
    }
}
