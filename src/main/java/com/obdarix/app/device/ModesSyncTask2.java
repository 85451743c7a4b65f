/*
 * Changes a device's stored modes in the background, then queues a persistent network job that
 * uploads the device's full mode list as JSON. A static set of local device ids keeps at most one
 * such job pending per device. The id is cleared when the job starts, so later changes queue a new
 * one. Jobs use priority and group 990, separate from the device jobs' group 1000. An upload
 * happens only for a device that has a server id and at least one mode.
 */
package com.obdarix.app.device;

import com.path.android.jobqueue.Params;
import com.google.gson.Gson;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModesSyncTask2 extends ServiceTask {
    private static final Set<Long> pendingDevices = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

    protected static final String TAG = ModesSyncTask2.class.getSimpleName();

    private final long deviceId;

    public static void enqueueSave(final Mode mode, final long deviceId) {
        final ObdarixApp app = ObdarixApp.getInstance();
        app.runInBackground(new Runnable() {
            @Override
            public void run() {
                ModesStore store = new ModesStore(app);
                // The store write comes before the enqueue, so the job reads a list that includes
                // this mode.
                store.saveMode(mode, deviceId);
                enqueueRequest(app, deviceId);
            }
        });
    }

    public static void enqueueDelete(final long modeId, final long deviceId) {
        final ObdarixApp app = ObdarixApp.getInstance();
        app.runInBackground(new Runnable() {
            @Override
            public void run() {
                ModesStore store = new ModesStore(app);
                // deleteMode posts its own ApiRequestBody, which reloads the modes panel before
                // any network work.
                store.deleteMode(modeId);
                enqueueRequest(app, deviceId);
            }
        });
    }

    static void enqueueRequest(ObdarixApp app, long deviceId) {
        if(pendingDevices.add(deviceId)) {
            try {
                app.getJobManager().addJob(new ModesSyncTask2(deviceId));
            } catch(Exception e) {
                pendingDevices.remove(deviceId);
            }
        }
    }

    private ModesSyncTask2(long deviceId) {
        super(new Params(990).groupBy(String.valueOf(990)).requireNetwork().persist());
        this.deviceId = deviceId;
        // The constructor runs inside enqueueRequest's try, so rejecting an id below 1 also
        // removes that id from the pending set.
        if(this.deviceId < 1) throw new IllegalArgumentException();
    }

    @Override
    protected final void execute(ObdarixService service) {
        // The id is cleared before the upload, so a change made during the request gets its own
        // job.
        pendingDevices.remove(deviceId);
        syncModes(service);
    }

    protected void syncModes(ObdarixService service) {
        ObdarixApp app = ObdarixApp.getInstance();

        DeviceStore deviceStore = new DeviceStore(app);
        Device device = deviceStore.findById(deviceId);
        // For a device deleted locally, or one with no server id yet, nothing is sent and the job
        // ends normally.
        if(device == null || device.getExtId() == null) return;

        ModesStore modesStore = new ModesStore(app);
        List<Mode> modes = modesStore.getModes(deviceId);
        if(!modes.isEmpty()) {
            // The whole list is serialized in getModes order, oldest update first.
            String json = new Gson().toJson(modes);
            service.sendModes(device.getExtId(), json);
        }
    }
}
