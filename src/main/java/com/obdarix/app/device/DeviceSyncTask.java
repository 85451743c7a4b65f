/*
 * Uploads a device's stored settings to the server and saves the server's device id locally.
 * enqueueSave and enqueueUpdate first write the device to DeviceStore, then queue at most one
 * pending job per local id through a static set. The job rereads the row when it runs, so several
 * edits made before it starts go up as one upload of the latest state. Jobs share group 1000 with
 * removal jobs, so they run one at a time, and they persist until the network is available.
 */
package com.obdarix.app.device;

import com.path.android.jobqueue.Params;
import com.google.gson.JsonObject;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.login.DeviceInfoProvider;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceSyncTask extends ServiceTask {
    private static final Set<Long> pendingDevices = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

    protected static final String TAG = DeviceSyncTask.class.getSimpleName();

    private final long deviceId;

    public static void enqueueSave(final Device device) {
        final ObdarixApp app = ObdarixApp.getInstance();
        app.runInBackground(new Runnable() {
            @Override
            public void run() {
                DeviceStore store = new DeviceStore(app);
                // The value insertOrReplace returns is looked up again, so the job is built from
                // the stored row and its local id.
                Device d = store.findById(store.insertOrReplace(device));
                enqueueRequest(app, d);
            }
        });
    }

    public static void enqueueUpdate(final Device device) {
        final ObdarixApp app = ObdarixApp.getInstance();
        // Unlike enqueueSave, the store update runs on the calling thread, and only the enqueue
        // moves to the background.
        new DeviceStore(app).update(device);
        app.runInBackground(new Runnable() {
            @Override
            public void run() {
                enqueueRequest(app, device);
            }
        });
    }

    static void enqueueRequest(ObdarixApp app, Device device) {
        long deviceId = device.getLocalId();
        // A device that already has a waiting job gets no second one, because that job will read
        // the latest row.
        if(pendingDevices.add(deviceId)) {
            try {
                app.getJobManager().addJob(new DeviceSyncTask(device));
            } catch(Exception e) {
                pendingDevices.remove(deviceId);
            }
        }
    }

    private DeviceSyncTask(Device device) {
        super(new Params(1000).groupBy(String.valueOf(1000)).requireNetwork().persist());
        deviceId = device.getLocalId();
        // The constructor runs inside enqueueRequest's try, so rejecting an id below 1 also
        // removes that id from the pending set.
        if(deviceId < 1) throw new IllegalArgumentException();
    }

    @Override
    protected final void execute(ObdarixService service) {
        // The id is cleared before the upload, so an edit made during the request queues a fresh
        // job instead of being dropped.
        pendingDevices.remove(deviceId);
        syncDevice(service);
    }

    protected void syncDevice(ObdarixService service) {
        ObdarixApp app = ObdarixApp.getInstance();
        DeviceStore store = new DeviceStore(app);
        Device device = store.findById(deviceId);
        // A device deleted before the job ran is skipped without error.
        if(device == null) return;

        DeviceInfoProvider infoProvider = ObdarixApp.getInstance().getDeviceInfoProvider();
        // The turn-off value is sent as hex text, so 0x95 becomes "95".
        JsonObject jsonResponse = service.postDevice(infoProvider.getTerminalAddress(),
                infoProvider.getAndroidId(), device.getFirmwareVersion(), device.getName(),
                device.getHardwareVersion(), device.getAddress(), device.getNicotine(),
                device.getTwist(), device.getPower(), !device.getAlarm().isEnabled(),
                device.getAlarm().getValue(), Integer.toHexString(device.getTurnOff()),
                device.getMaxTemperature());
        long extDeviceId = jsonResponse.getAsJsonPrimitive("device_id").getAsLong();
        // The returned id is written only when it is new or differs, which avoids a store write on
        // every sync.
        if(device.getExtId() == null || device.getExtId() != extDeviceId) {
            store.updateExtId(device.getLocalId(), extDeviceId);
        }
    }
}
