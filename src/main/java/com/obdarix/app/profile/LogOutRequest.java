/*
 * Tells the server the user is logging out, identifying the device by terminal address and Android
 * id. A LogOutResult is posted both after a completed call and from handleStatus, so listeners get
 * the same event in both cases.
 */
package com.obdarix.app.profile;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.login.DeviceInfoProvider;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

public class LogOutRequest extends ServiceTask {

    public LogOutRequest() {
        super(new com.path.android.jobqueue.Params(2001));
    }

    @Override
    protected void execute(ObdarixService obdarix) {

        DeviceInfoProvider infoProvider = ObdarixApp.getInstance().getDeviceInfoProvider();
        obdarix.logOut(infoProvider.getTerminalAddress(), infoProvider.getAndroidId());
        de.greenrobot.event.EventBus.getDefault().post(new LogOutResult());
    }

    @Override
    protected void handleStatus(int status) {

        // User log out in any case
        de.greenrobot.event.EventBus.getDefault().post(new LogOutResult());
    }
}
