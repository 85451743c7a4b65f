/*
 * Sends one battery reading to the server as a queued job, then stores the reported maximum
 * battery value against the device id the server returns, but only when that maximum is above
 * 4000.
 */
package com.obdarix.app.device;

import com.path.android.jobqueue.Params;
import com.google.gson.JsonObject;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

public class BatteryReportTask extends ServiceTask {
    private final BatteryInfo device;

    public BatteryReportTask(BatteryInfo device) {
        // persist() keeps the job queued across app restarts, and requireNetwork() holds it until
        // a connection is available.
        super(new Params(1000).requireNetwork().persist());
        this.device = device;
    }

    @Override
    protected void execute(ObdarixService service) {
        JsonObject response = service.postBatteryInfo(device);
        int max = response.get("battery_max_mv").getAsInt();
        if(max > 4000) {
            long deviceId = response.get("device_id").getAsLong();
            new DeviceStore(ObdarixApp.getInstance()).updateMaxBattery(max, deviceId);
        }
    }
}
