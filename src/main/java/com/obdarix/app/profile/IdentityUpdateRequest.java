/*
 * Keeps the server copy of the user's identity in step with local edits. Each save method writes
 * its change to ProfileStore on a background thread and then calls scheduleUpdate, which queues a
 * job only while none is pending. When the job runs it clears the flag, reloads the session user's
 * stored profile and sends all of it, so several edits made before it starts reach the server in
 * one call.
 */
package com.obdarix.app.profile;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.util.DateUtils2;
import com.obdarix.app.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class IdentityUpdateRequest extends ServiceTask {

    private static final String TAG = IdentityUpdateRequest.class.getSimpleName();

    /**
     * Set when a job is queued and cleared when it starts executing; it lives only in memory.
     */
    private static final AtomicBoolean pending = new AtomicBoolean();

    public static void saveIdentity(final Identity profile) {
        ObdarixApp.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                new ProfileStore(ObdarixApp.getInstance()).saveUserProfile(profile);
                scheduleUpdate();
            }
        });
    }

    public static void saveCountry(final long userId, final String country) {
        ObdarixApp.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                new ProfileStore(ObdarixApp.getInstance()).setCountry(userId, country);
                scheduleUpdate();
            }
        });
    }

    static void scheduleUpdate() {
        if (pending.compareAndSet(false, true)) {
            ObdarixApp app = ObdarixApp.getInstance();
            app.getJobManager().addJobInBackground(new IdentityUpdateRequest());
        }
    }

    private IdentityUpdateRequest() {
        // Priority 1350, waits for network, persists across restarts, and is grouped under "1350"
        // so it runs one at a time with other jobs in that group, such as ProfileLoadRequest.
        super(new com.path.android.jobqueue.Params(1350).requireNetwork().groupBy(String.valueOf(1350)).persist());
    }

    @Override
    protected void execute(ObdarixService obdarix) {
        // Cleared before the store is read, so a save that lands during the network call queues a
        // fresh job rather than waiting on this one.
        pending.set(false);

        final ObdarixApp application = ObdarixApp.getInstance();
        final ProfileStore profileStore = new ProfileStore(application);
        long userId = SessionManager.getUserId();
        final Identity profile = profileStore.getUserProfile(userId);
        // With no stored profile for the session user, the error is logged and nothing is sent.
        if (profile == null) {
            Logger.error(TAG, "empty");
        } else {
            obdarix.updateIdentity(profile.getFirstName(), profile.getLastName(),
                    DateUtils2.dateFormat.print(profile.getBirthday()), profile.getGender().getCode(),
                    profile.isPrivateAccount(), profile.getCountry());
        }
    }
}
