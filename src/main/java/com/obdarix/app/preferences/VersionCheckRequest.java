/*
 * Job that asks the server for the latest Android app version and posts its version name as a
 * VersionEvent.
 */
package com.obdarix.app.preferences;

import com.path.android.jobqueue.Params;
import com.google.gson.JsonObject;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

public class VersionCheckRequest extends ServiceTask {
    public VersionCheckRequest() {
        // Queued with job priority 100.
        super(new Params(100));
    }

    @Override
    protected void execute(ObdarixService service) {
        JsonObject version = service.getAppVersion("android");
        // The response must hold a "version" member, whose value is read as a string.
        String versionName = version.get("version").getAsString();
        de.greenrobot.event.EventBus.getDefault().post(new VersionEvent(versionName));
    }

    @Override
    protected String getErrorMessage(int statusCode) {
        return ObdarixApp.getInstance().getString(R.string.error_no_update);
    }
}
