// Stand-in for Crashlytics (crash reporting, not served): breadcrumbs and caught exceptions go to the log.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
    private static final Crashlytics INSTANCE = new Crashlytics();
    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void log(String message) {
        INSTANCE.core.log(message);
    }

    public static void logException(Throwable throwable) {
        INSTANCE.core.logException(throwable);
    }

    /**
     * Only logs key=value; Crashlytics stores it as a crash report custom key.
     */
    public static void setInt(String key, int value) {
        INSTANCE.core.log(key + "=" + value);
    }

    public static void setBool(String key, boolean value) {
        INSTANCE.core.setBool(key, value);
    }
}
