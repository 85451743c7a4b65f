/*
 * Background job that uploads the current user's unsynced puff records, then caches server digests
 * for today and yesterday as JSON in the user's SharedPreferences. startSync is the only entry
 * point: the static syncRunning flag lets one job be queued at a time. execute clears that flag in
 * a finally block as soon as the upload part ends, so a new sync can be queued while the digest
 * fetches are still running. The upload itself is handed to PuffUploader. Today's digest is always
 * stored under "dayPuffs", yesterday's under "yesterdayPuffs" only when needsYesterdaySync finds
 * the cache stale, and PuffsSyncedEvent is posted last.
 */
package com.obdarix.app.data;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.home.PuffRecord;
import com.obdarix.app.login.DeviceInfoProvider;
import com.obdarix.app.network.PuffsSyncedEvent;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.util.DateUtils2;
import com.obdarix.app.util.Logger;

import org.joda.time.LocalDate;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads user's or user's device smoking sessions to our servers.
 */
public class PuffSyncJob extends ServiceTask {
    static final String TAG = PuffSyncJob.class.getSimpleName();

    private static final AtomicBoolean syncRunning = new AtomicBoolean();

    public static void startSync() {
        // Only the caller that flips the flag from false to true queues a job. Any later call is
        // dropped until execute resets the flag.
        if (syncRunning.compareAndSet(false, true)) {
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new PuffSyncJob());
        }
    }

    private PuffSyncJob() {
        // Priority 950, grouped under the id "1000", needs a network connection and is persisted
        // by the job queue.
        super(new com.path.android.jobqueue.Params(950).groupBy(String.valueOf(1000)).requireNetwork().persist());
    }

    @Override
    protected void execute(ObdarixService service) {
        SharedPreferences pref = null;
        long timestamp = System.currentTimeMillis();
        Puff lastPuff = null;
        try {
            ObdarixApp app = ObdarixApp.getInstance();
            pref = SessionManager.getUserPreferences(app);
            PuffDao store = new PuffDao(app);
            List<Puff> items = store.findUnsynced(SessionManager.getUserId());
            Logger.info(TAG, "Puffs to sync: " + items.size());
            if (!items.isEmpty()) {
                PuffUploader uploader = new PuffUploader(app, service, store);
                DeviceInfoProvider provider = ObdarixApp.getInstance().getDeviceInfoProvider();
                uploader.upload(items, provider.getTerminalAddress(), provider.getAndroidId());
                // The first element of the list is the puff that needsYesterdaySync checks against
                // today's date.
                lastPuff = items.get(0);
            }
        } finally {
            // Resetting in finally means a thrown upload error does not block later startSync
            // calls.
            syncRunning.set(false);
        }
        long stop = System.currentTimeMillis();
        long duration = stop - timestamp;
        // The duration covers only the upload part. A pass longer than 30 s queues another job at
        // once; the flag was already cleared above, so this startSync call can succeed.
        if (duration > 30000) {
            Logger.warning(TAG, "Took " + duration + " ms to sync");
            startSync();
        }
        // pref is non-null here, because an exception inside the try block propagates past this
        // point.
        saveDayPuffs(pref, service, timestamp);
        if (needsYesterdaySync(pref, lastPuff)) {
            saveYesterdayPuffs(pref, service);
        }
        de.greenrobot.event.EventBus.getDefault().post(new PuffsSyncedEvent());
    }

    private void saveDayPuffs(SharedPreferences pref, ObdarixService service, long timestamp) {
        Logger.info(TAG, "retrieving");
        LocalDate today = new LocalDate();
        String s = DateUtils2.dateFormat.print(today);
        PuffRecord puffItems = service.getPuffsDigest(s);
        // The digest is stamped with the time the sync started, not the time it was fetched.
        puffItems.timestamp = timestamp;
        Gson gson = new Gson();
        s = gson.toJson(puffItems);
        pref.edit().putString("dayPuffs", s).apply();
        Logger.info(TAG, s + "@" + DateUtils2.dateTimeFormat.print(puffItems.timestamp));
    }

    /**
     * A fetch is needed when there is no cached record, its JSON fails to parse, its date differs
     * from new LocalDate().minusDays(1), or lastPuff's date isBefore today. The puff timestamp is
     * multiplied by 1000 before use.
     */
    private boolean needsYesterdaySync(SharedPreferences pref, Puff lastPuff) {
        String yesterday = pref.getString("yesterdayPuffs", null);
        boolean needs;
        if (yesterday == null) {
            needs = true;
        } else {
            try {
                PuffRecord record = new Gson().fromJson(yesterday, PuffRecord.class);
                if (!DateUtils2.parseDate(record.date).equals(new LocalDate().minusDays(1))) {
                    needs = true;
                } else {
                    if (lastPuff != null) {
                        LocalDate timestamp = new LocalDate(lastPuff.getTimestamp() * 1000L);
                        if (timestamp.isBefore(new LocalDate())) {
                            // A last uploaded puff dated before today means yesterday's cached
                            // digest was fetched before that puff reached the server, so it is
                            // fetched again.
                            return true;
                        }
                    }
                    needs = false;
                }
            } catch (JsonParseException e) {
                Logger.errorWithThrowable(TAG, "json", e);
                needs = true;
            }
        }
        return needs;
    }

    private void saveYesterdayPuffs(SharedPreferences pref, ObdarixService service) {
        Logger.info(TAG, "retrieving yesterday");
        LocalDate yesterday = new LocalDate().minusDays(1);
        String s = DateUtils2.dateFormat.print(yesterday);
        PuffRecord record = service.getPuffsDigest(s);
        // The date is written into the record because needsYesterdaySync reads record.date to tell
        // whether the cache belongs to yesterday. DateUtils2.parseDate must accept what dateFormat
        // prints.
        record.date = s;
        Gson gson = new Gson();
        s = gson.toJson(record);
        pref.edit().putString("yesterdayPuffs", s).apply();
    }
}
