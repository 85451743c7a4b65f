/*
 * Fetches the firmware releases for one device and posts the first entry of its latest versions as
 * a FirmwareReleaseEvent.
 */
package com.obdarix.app.device;

import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

public class FirmwareReleaseTask extends ServiceTask {
    private final String deviceId;

    public FirmwareReleaseTask(String deviceId) {
        super(new com.path.android.jobqueue.Params(1000));
        this.deviceId = deviceId;
    }

    @Override
    protected void execute(ObdarixService service) {
        FirmwareReleases releases = service.getFirmwares(deviceId);
        // An empty list makes get(0) throw IndexOutOfBoundsException, and then no event is posted.
        FirmwareRelease firmware = releases.getLastVersions().get(0);
        de.greenrobot.event.EventBus.getDefault().post(new FirmwareReleaseEvent(firmware));
    }
}
