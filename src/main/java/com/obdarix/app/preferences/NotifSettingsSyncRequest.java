/*
 * Uploads the stored notification flags to the server as JSON. scheduleSync may be called many
 * times; the syncPending flag lets only one job be queued until that job starts running, and the
 * job is persisted and waits for a network.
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

public class NotifSettingsSyncRequest extends ServiceTask {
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
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new NotifSettingsSyncRequest());
        }
    }

    private NotifSettingsSyncRequest() {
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
        // Unset flags default to true, as in NotifSettingsLoader.
        boolean activity = sharedPreferences.getBoolean("notif_activity", true);
        boolean benefits = sharedPreferences.getBoolean("notif_benefits", true);
        boolean team = sharedPreferences.getBoolean("notif_team", true);

        NotifSettings notifSettings = new NotifSettings(activity, benefits, team);
        service.editNotifSettings(new Gson().toJson(notifSettings));
    }
}
