/*
 * Uploads the stored privacy flags to the server as JSON. scheduleSync may be called many times;
 * the syncPending flag lets only one job be queued until that job starts running, and the job is
 * persisted and waits for a network.
 */
package com.obdarix.app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.path.android.jobqueue.Params;
import com.google.gson.Gson;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;

import java.util.concurrent.atomic.AtomicBoolean;

public class PrivacySettingsSyncRequest extends ServiceTask {
    // Set while a sync is queued, so that only one is queued at a time
    private static final AtomicBoolean syncPending = new AtomicBoolean();

    public static void scheduleSync() {
        ObdarixApp.getInstance().post(new Runnable() {
            @Override
            public void run() {
                performSync();
            }
        });
    }

    static void performSync() {
        // Example: three quick calls find the flag false only once, so a single job is queued.
        if (syncPending.compareAndSet(false, true)) {
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new PrivacySettingsSyncRequest());
        }
    }

    private PrivacySettingsSyncRequest() {
        // requireNetwork holds the job until a connection exists, and persist keeps it queued
        // across app restarts.
        super(new Params(920).requireNetwork().persist());
    }

    @Override
    protected void execute(ObdarixService service) {
        // Cleared before the values are read, so a change made while this job runs queues a new
        // sync that uploads it.
        syncPending.set(false);
        SharedPreferences sharedPreferences = ObdarixApp.getInstance()
                .getSharedPreferences(SessionManager.getUserPrefsName(),
                        Context.MODE_PRIVATE);
        // Unset flags default to true.
        boolean info = sharedPreferences.getBoolean("privacy_info", true);
        boolean activity = sharedPreferences.getBoolean("privacy_activity", true);
        boolean benefits = sharedPreferences.getBoolean("privacy_benefits", true);

        PrivacySettings privacySettings = new PrivacySettings(info, activity, benefits);
        service.editPrivacySettings(new Gson().toJson(privacySettings));
    }
}
