package com.obdarix.app.preferences;

import com.d.a.a.h_2;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

public class LinkedAppsRequest extends ServiceTask {
    public LinkedAppsRequest() {
        super(new h_2(700));
    }

    @Override
    protected void execute(ObdarixService service) {
        LinkedAppsData response = service.getLinkedApps();
        c.a.a.c_2.a().c(new LinkedAppsResultEvent(true, response, null));
    }

    @Override
    protected void handleStatus(int status) {
        c.a.a.c_2.a().c(new LinkedAppsResultEvent(false, null, getErrorMessage(status)));
    }

    @Override
    protected String getErrorMessage(int statusCode) {
        return ObdarixApp.getInstance().getString(R.string.error_no_update);
    }
}
