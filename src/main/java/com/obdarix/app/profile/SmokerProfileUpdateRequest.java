/*
 * Pushes the locally stored smoker profile to the server. Each save method writes one change to
 * ProfileStore on a background thread, then calls scheduleUpdate, which queues a job only when
 * none is pending. The job clears the flag, reloads the whole profile for the session user, sends
 * it and posts ApiParams, so edits made before it starts go out together in one call.
 */
package com.obdarix.app.profile;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ApiParams;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.util.DateUtils2;
import com.obdarix.app.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class SmokerProfileUpdateRequest extends ServiceTask {

    private static final String TAG = SmokerProfileUpdateRequest.class.getSimpleName();

    /**
     * In-memory flag, set when a job is queued and cleared as that job starts; while it is set,
     * further saves rely on the queued job.
     */
    private static final AtomicBoolean pending = new AtomicBoolean();

    public static void saveProfile(final SmokerProfile profile) {
        ObdarixApp.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // The store is written before scheduling because the job reads its data from the
                // store, not from this object.
                new ProfileStore(ObdarixApp.getInstance()).saveSmokerProfile(profile);
                scheduleUpdate();
            }
        });
    }

    public static void saveHadECigs(final long userId, final boolean hadECigs) {
        ObdarixApp.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                new ProfileStore(ObdarixApp.getInstance()).setHadECigs(userId, hadECigs);
                scheduleUpdate();
            }
        });
    }

    public static void saveHasObdarix(final long userId, final boolean hasObdarix) {
        ObdarixApp.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                new ProfileStore(ObdarixApp.getInstance()).setHasObdarix(userId, hasObdarix);
                scheduleUpdate();
            }
        });
    }

    static void scheduleUpdate() {
        if (pending.compareAndSet(false, true)) {
            ObdarixApp app = ObdarixApp.getInstance();
            app.getJobManager().addJobInBackground(new SmokerProfileUpdateRequest());
        }
    }

    private SmokerProfileUpdateRequest() {
        // Priority 1300, needs network, persists across restarts, and is grouped under "1300" so
        // these updates run one after another.
        super(new com.path.android.jobqueue.Params(1300).requireNetwork().groupBy(String.valueOf(1300)).persist());
    }

    @Override
    protected void execute(ObdarixService obdarix) {
        // Cleared first, so a save made during the upload queues another job.
        pending.set(false);

        final ObdarixApp application = ObdarixApp.getInstance();
        final ProfileStore profileStore = new ProfileStore(application);
        long userId = SessionManager.getUserId();
        final SmokerProfile profile = profileStore.getSmokerProfile(userId);
        if (profile == null) {
            Logger.error(TAG, "empty");
        } else {
            // Start and stop dates are sent as text formatted by DateUtils2.dateFormat.
            obdarix.updateSmokerProfile(profile.isStillSmoking(), profile.getNumCigs(), profile.getPackPrice(),
                    DateUtils2.dateFormat.print(profile.getStart()), DateUtils2.dateFormat.print(profile.getStop()),
                    profile.hasObdarix(), profile.hadECig());
            // ApiParams is posted only after updateSmokerProfile returns without throwing.
            de.greenrobot.event.EventBus.getDefault().post(new ApiParams());
        }
    }
}
