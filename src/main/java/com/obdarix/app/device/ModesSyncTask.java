/*
 * Job that fetches a device's modes and stores them locally, tagged with the timestamp given at
 * construction.
 */
package com.obdarix.app.device;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

public class ModesSyncTask extends ServiceTask {
    private final long timestamp;
    private final long deviceId;

    public ModesSyncTask(long timestamp, long deviceId) {
        // Priority 990, just below the 1000 that the other sync tasks here use.
        super(new com.path.android.jobqueue.Params(990));
        this.timestamp = timestamp;
        this.deviceId = deviceId;
    }

    @Override
    protected void execute(ObdarixService service) {
        ModesResponse response = service.getModes(deviceId);
        new ModesStore(ObdarixApp.getInstance()).saveModes(response.modes, timestamp);
    }
}
