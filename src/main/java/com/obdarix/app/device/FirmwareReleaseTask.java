package com.obdarix.app.device;

import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

public class FirmwareReleaseTask extends ServiceTask {
    private final String deviceId;

    public FirmwareReleaseTask(String deviceId) {
        super(new com.d.a.a.h_2(1000));
        this.deviceId = deviceId;
    }

    @Override
    protected void execute(ObdarixService service) {
        FirmwareReleases releases = service.getFirmwares(deviceId);
        // Only the first release is posted; an empty list throws, so no event is posted.
        FirmwareRelease firmware = releases.getReleases().get(0);
        c.a.a.c_2.a().c(new FirmwareReleaseEvent(firmware));
    }
}
