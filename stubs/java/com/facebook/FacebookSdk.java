// Stand-in for the Facebook SDK's FacebookSdk (SDK not served): keeps the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context context;

    public static synchronized void sdkInitialize(Context applicationContext) {
        context = applicationContext.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return context != null;
    }
}
