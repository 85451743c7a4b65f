/*
 * Deletes a device locally and, when it has a server id, queues a persistent network job that
 * tells the server to remove it. A static set of local ids stops a second job from being queued
 * while one for that device is pending. An id leaves the set when its job finishes, is cancelled
 * or fails to enqueue. The jobs share group 1000 with the device sync jobs, so the queue runs them
 * one after another.
 */
package com.obdarix.app.device;

import com.path.android.jobqueue.Params;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.login.DeviceInfoProvider;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceRemoveTask extends ServiceTask {
    /**
     * The concurrent map lets the background enqueue thread and the job thread add and remove ids
     * without extra locking.
     */
    private static final Set<Long> pendingDevices = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

    protected static final String TAG = DeviceRemoveTask.class.getSimpleName();

    private final long deviceId;
    private final long serverId;

    public static void enqueueDelete(final Device device) {
        final ObdarixApp app = ObdarixApp.getInstance();
        app.runInBackground(new Runnable() {
            @Override
            public void run() {
                DeviceStore store = new DeviceStore(app);
                store.delete(device.getLocalId());
                if(device.getExtId() != null) {
                    // There was a server-side entry for this device
                    enqueueRequest(app, device);
                }
            }
        });
    }

    static void enqueueRequest(ObdarixApp app, Device device) {
        long deviceId = device.getLocalId();
        // add returns false when the id is already pending, which drops the duplicate request.
        if(pendingDevices.add(deviceId)) {
            try {
                app.getJobManager().addJob(new DeviceRemoveTask(device));
            } catch(Exception e) {
                // Taking the id back out lets a later call try again instead of leaving the device
                // blocked.
                pendingDevices.remove(deviceId);
            }
        }
    }

    private DeviceRemoveTask(Device device) {
        super(new Params(1000).groupBy(String.valueOf(1000)).requireNetwork().persist());
        deviceId = device.getLocalId();
        // The ids are captured here because the local row is already deleted when the job runs. -1
        // stands for no server id, though enqueueDelete queues only when one exists.
        serverId = device.getExtId() != null ? device.getExtId() : -1;
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        pendingDevices.remove(deviceId);
    }

    @Override
    protected void execute(ObdarixService service) {
        DeviceInfoProvider infoProvider = ObdarixApp.getInstance().getDeviceInfoProvider();
        service.removeDevice(serverId, infoProvider.getTerminalAddress(),
                infoProvider.getAndroidId());
        // The id is released only after removeDevice returns, so a throwing call leaves it pending
        // until a later run succeeds or the job is cancelled.
        pendingDevices.remove(deviceId);
    }
}
