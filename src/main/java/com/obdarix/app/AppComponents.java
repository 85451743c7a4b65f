/*
 * Lazily builds and caches the app-wide services: the BLE manager, location tracker, job queue,
 * device info provider and analytics tracker. Each one is built from the single Context given at
 * construction. Each getter creates its object on the first call and returns that same instance on
 * later calls, so repeated callers share one object. The job manager gets a custom logger that
 * forwards its output to Logger. The analytics tracker takes its settings from an XML resource.
 */
package com.obdarix.app;

import android.content.Context;

import com.obdarix.app.ble.BleManager;
import com.obdarix.app.login.DeviceInfoProvider;
import com.obdarix.app.util.LocationTracker;
import com.obdarix.app.util.Logger;

public abstract class AppComponents {

    /**
     * Resolves to the JobManager class's simple name, "JobManager", and tags every line that the
     * job manager's custom logger writes.
     */
    static final String TAG = com.path.android.jobqueue.JobManager.class.getSimpleName();

    /**
     * Held for this object's lifetime and handed to every service that this class creates.
     */
    private final Context context;

    private BleManager bleService;
    private LocationTracker locationTracker;
    private com.path.android.jobqueue.JobManager jobManager;
    private DeviceInfoProvider deviceInfoProvider;
    private com.google.android.gms.analytics.Tracker analyticsTracker;

    public AppComponents(Context context) {
        this.context = context;
    }

    /**
     * BleManager comes from its own getInstance factory; this field only caches that result for
     * later calls.
     */
    public BleManager getBleService() {
        if (bleService == null) {
            bleService = BleManager.getInstance(context);
        }
        return bleService;
    }

    public LocationTracker getLocationTracker() {
        if (locationTracker == null) {
            locationTracker = new LocationTracker(context);
        }
        return locationTracker;
    }

    public com.path.android.jobqueue.JobManager getJobManager() {
        if (jobManager == null) {
            // Routes the job manager's log calls to Logger under TAG, formatting each message with
            // its arguments.
            com.path.android.jobqueue.config.Configuration config = new com.path.android.jobqueue.config.Configuration.Builder(context)
                .customLogger(new com.path.android.jobqueue.log.CustomLogger() {
                    @Override
                    public void e(Throwable t, String message, Object... args) {
                        Logger.errorWithThrowable(TAG, String.format(message, args), t);
                    }

                    @Override
                    public void d(String message, Object... args) {
                        Logger.debug(TAG, String.format(message, args));
                    }

                    @Override
                    public void e(String message, Object... args) {
                        Logger.error(TAG, String.format(message, args));
                    }

                    @Override public boolean isDebugEnabled() {return false;}
                })
                .build();
            // The job manager is built once with this config; a later config change has no effect
            // on an existing instance.
            jobManager = new com.path.android.jobqueue.JobManager(context, config);
        }
        return jobManager;
    }

    public DeviceInfoProvider getDeviceInfoProvider() {
        if (deviceInfoProvider == null) {
            deviceInfoProvider = new DeviceInfoProvider(context);
        }
        return deviceInfoProvider;
    }

    /**
     * Built on the first call from the analytics singleton for this context, using the tracker
     * settings in R.xml.app_tracker.
     */
    public com.google.android.gms.analytics.Tracker getAnalyticsTracker() {
        if (analyticsTracker == null) {
            com.google.android.gms.analytics.GoogleAnalytics instance = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
            // With dry run off, hits are actually dispatched rather than dropped locally.
            instance.setDryRun(false);
            analyticsTracker = instance.newTracker(R.xml.app_tracker);
        }
        return analyticsTracker;
    }

}
