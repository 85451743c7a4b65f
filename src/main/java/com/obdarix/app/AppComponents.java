package com.obdarix.app;

import android.content.Context;

import com.obdarix.app.ble.BleManager;
import com.obdarix.app.login.DeviceInfoProvider;
import com.obdarix.app.util.LocationTracker;
import com.obdarix.app.util.Logger;

/**
 * Holds app-wide components and creates each one on first use; later calls return the same
 * instance.
 */
public abstract class AppComponents {

    static final String TAG = com.d.a.a.e_2.class.getSimpleName();

    private final Context context;

    private BleManager bleService;
    private LocationTracker dataSyncer;
    private com.d.a.a.e_2 httpClient;
    private DeviceInfoProvider sessionManager;
    private com.google.android.gms.analytics.o analyticsTracker;

    public AppComponents(Context context) {
        this.context = context;
    }

    public BleManager getBleService() {
        if (bleService == null) {
            bleService = BleManager.getInstance(context);
        }
        return bleService;
    }

    public LocationTracker getDataSyncer() {
        if (dataSyncer == null) {
            dataSyncer = new LocationTracker(context);
        }
        return dataSyncer;
    }

    public com.d.a.a.e_2 getHttpClient() {
        if (httpClient == null) {
            // Routes the client's log calls to Logger under TAG, formatting each message with its
            // arguments.
            com.d.a.a.b.a_2 config = new com.d.a.a.b.b_2(context)
                .a(new com.d.a.a.e.a_2() {
                    @Override
                    public void a(Throwable t, String message, Object... args) {
                        // String.format throws if message has placeholders that args cannot fill.
                        Logger.errorWithThrowable(TAG, String.format(message, args), t);
                    }

                    @Override
                    public void a(String message, Object... args) {
                        Logger.debug(TAG, String.format(message, args));
                    }

                    @Override
                    public void b(String message, Object... args) {
                        Logger.error(TAG, String.format(message, args));
                    }

                    @Override public boolean a() {return false;}
                })
                .a();
            // The client is built once with this config; a later config change has no effect on an
            // existing instance.
            httpClient = new com.d.a.a.e_2(context, config);
        }
        return httpClient;
    }

    public DeviceInfoProvider getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new DeviceInfoProvider(context);
        }
        return sessionManager;
    }

    public com.google.android.gms.analytics.o getAnalyticsTracker() {
        if (analyticsTracker == null) {
            com.google.android.gms.analytics.e_2 instance = com.google.android.gms.analytics.e_2.a(context);
            instance.a(false);
            // Tracker settings come from the app_tracker XML resource.
            analyticsTracker = instance.a(R.xml.app_tracker);
        }
        return analyticsTracker;
    }

}
