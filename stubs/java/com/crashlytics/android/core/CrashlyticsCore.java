// Stand-in for Crashlytics' core (crash reporting, not served): writes to the Android log.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    private static final String TAG = "Crashlytics";

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public void setBool(String key, boolean value) {
        log(key + "=" + value);
    }

    public void setUserIdentifier(String id) {
        log("user " + id);
    }
}
