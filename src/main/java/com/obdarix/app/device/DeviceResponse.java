/*
 * Gson target for a JSON device record, with keys given by SerializedName. Gson builds the object
 * through its no-argument constructor, so fields with initializers keep them when a key is absent.
 * Power saving then defaults to the hex string "90" and maximum temperature to 200, matching
 * DeviceBuilder's defaults.
 */
package com.obdarix.app.device;

import com.google.gson.annotations.SerializedName;

public class DeviceResponse {

    @SerializedName("id")
    public long id;

    @SerializedName("unique_id")
    public String uniqueId;

    @SerializedName("firmware_version")
    public String firmwareVersion;

    @SerializedName("product_version")
    public String productVersion;

    @SerializedName("name")
    public String name;

    @SerializedName("nicotine_level_mgml")
    public int nicotineLevelMgMl;

    @SerializedName("variable_voltage_mv")
    public int variableVoltageMv;

    @SerializedName("variable_power_mw")
    public int variablePowerMw = 0;

    @SerializedName("alarm_type")
    public boolean alarmType;

    @SerializedName("limit_puffs")
    public int limitPuffs;

    @SerializedName("power_saving")
    public String powerSaving = Integer.toHexString(0x90);

    @SerializedName("max_temperature")
    public int maxTemperature = 200;
}
