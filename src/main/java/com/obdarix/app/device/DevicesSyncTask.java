package com.obdarix.app.device;

import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.network.ServiceTask;

import java.util.List;

/**
 * Posts DevicesEvent: true with the list on success, false with null on an error status.
 */
public class DevicesSyncTask extends ServiceTask {

    public DevicesSyncTask() {
        super(new com.d.a.a.h_2(1000).a());
    }

    @Override
    protected void execute(ObdarixService service) {
        List<DeviceResponse> response = service.getDevices();
        c.a.a.c_2.a().c(new DevicesEvent(true, response));
    }

    @Override
    protected void handleStatus(int status) {
        c.a.a.c_2.a().c(new DevicesEvent(false, null));
    }
}
