/*
 * Background job that fetches the linked-apps data and posts a successful LinkedAppsResultEvent
 * carrying it, or a failed one with a fixed message when the service answers with an error status.
 */
package com.obdarix.app.preferences;

import com.path.android.jobqueue.Params;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

public class LinkedAppsRequest extends ServiceTask {
    public LinkedAppsRequest() {
        // Queued with job priority 700.
        super(new Params(700));
    }

    @Override
    protected void execute(ObdarixService service) {
        LinkedAppsData response = service.getLinkedApps();
        de.greenrobot.event.EventBus.getDefault().post(new LinkedAppsResultEvent(true, response, null));
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new LinkedAppsResultEvent(false, null, getErrorMessage(status)));
    }

    @Override
    protected String getErrorMessage(int statusCode) {
        // The same message is returned for every status code.
        return ObdarixApp.getInstance().getString(R.string.error_no_update);
    }
}
