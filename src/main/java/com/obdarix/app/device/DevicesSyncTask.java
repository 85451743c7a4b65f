/*
 * Background job that fetches the user's devices from the service and posts the outcome as a
 * DevicesEvent on the default EventBus.
 */
package com.obdarix.app.device;

import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.network.ServiceTask;

import java.util.List;

public class DevicesSyncTask extends ServiceTask {

    public DevicesSyncTask() {
        // Priority 1000; the job queue holds the job until a network is available.
        super(new com.path.android.jobqueue.Params(1000).requireNetwork());
    }

    @Override
    protected void execute(ObdarixService service) {
        List<DeviceResponse> response = service.getDevices();
        de.greenrobot.event.EventBus.getDefault().post(new DevicesEvent(true, response));
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new DevicesEvent(false, null));
    }
}
