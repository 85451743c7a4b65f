/*
 * Immutable description of the device and app that Gson turns into JSON. The SerializedName values
 * set the snake_case keys, the os key is always "android", and DeviceInfoProvider supplies every
 * other field.
 */
package com.obdarix.app.login;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @SerializedName("os")
    public final String os = "android";
    @SerializedName("os_version")
    public final String osVersion;
    @SerializedName("app_version")
    public final String appVersion;
    @SerializedName("app_build")
    public final int appBuild;
    @SerializedName("terminal_type")
    public final String terminalType;
    @SerializedName("android_id")
    public final String androidId;
    @SerializedName("unique_id")
    public final String uniqueId;

    /**
     * Stores the values as given, with no checks. From DeviceInfoProvider, terminalType has at
     * most 32 characters and uniqueId is never null.
     */
    public DeviceInfo(String osVersion, String appVersion, int appBuild, String terminalType, String androidId, String uniqueId) {
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.appBuild = appBuild;
        this.terminalType = terminalType;
        this.androidId = androidId;
        this.uniqueId = uniqueId;
    }
}
