/*
 * Builds the app-wide pieces at process start and exposes them through a static instance: it
 * initialises the session, has DefaultAppComponents provide the job manager, analytics tracker,
 * device info and location tracker, and sets the default font. It also offers one background
 * thread and a main-thread handler. getInstance returns null until onCreate has run, and every
 * getter relies on fields set there.
 */
package com.obdarix.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.obdarix.app.login.DeviceInfoProvider;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.util.LocationTracker;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: sets up the session and hands out the app-wide parts that AppComponents builds.
 */
public class ObdarixApp extends Application {

    private static ObdarixApp instance;
    private AppComponents components;
    /**
     * A single thread, so queued tasks never run at the same time and a slow task delays every
     * task queued after it.
     */
    private final Executor background = Executors.newSingleThreadExecutor();
    private Handler mainHandler;

    public static ObdarixApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code reached from the rest of onCreate can already call getInstance().
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        SessionManager.init(this);
        components = new DefaultAppComponents(this);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/AvenirLTStd-Book.otf").setFontAttrId(R.attr.fontPath).build());
    }

    public com.path.android.jobqueue.JobManager getJobManager() {
        return components.getJobManager();
    }

    public com.google.android.gms.analytics.Tracker getTracker() {
        return components.getAnalyticsTracker();
    }

    public DeviceInfoProvider getDeviceInfoProvider() {
        return components.getDeviceInfoProvider();
    }

    public LocationTracker getLocationTracker() {
        return components.getLocationTracker();
    }

    /** Runs the task on the app's single background thread, in submission order. */
    public void runInBackground(Runnable task) {
        background.execute(task);
    }

    /** Runs the task on the main thread. */
    public void post(Runnable task) {
        mainHandler.post(task);
    }
}
