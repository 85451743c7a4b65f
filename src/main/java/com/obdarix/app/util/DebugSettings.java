package com.obdarix.app.util;

import android.util.Log;

/**
 * Debug switches; BLE traffic is logged when the "BLE" log tag is set to VERBOSE
 * (adb shell setprop log.tag.BLE VERBOSE).
 */
public class DebugSettings {
    public static boolean isBleLogEnabled() {
        return Log.isLoggable("BLE", Log.VERBOSE);
    }
}
