/*
 * Static logging gate: every method writes to Android's Log only while enabled is true, and
 * enabled starts false.
 */
package com.obdarix.app.util;

import android.util.Log;

public class Logger {
    public static boolean enabled = false;

    public static void logBle(String msg) {
        // BLE messages also pass when the debug setting allows them, and then go both to the
        // default EventBus as a LogEvent and to Log under the BLE tag.
        if (enabled || DebugSettings.isBleLogEnabled()) {
            de.greenrobot.event.EventBus.getDefault().post(new LogEvent(msg));
            Log.v("BLE", msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (enabled)
            Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled)
            Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled)
            Log.i(tag, msg);
    }

    public static void warning(String tag, String msg) {
        if (enabled)
            Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled)
            Log.e(tag, msg);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable t) {
        if (enabled)
            Log.e(tag, msg, t);
    }
}
