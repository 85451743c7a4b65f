package com.obdarix.app.network;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.util.Logger;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Background job that calls the API when a session token is present.
 */
public abstract class ServiceTask extends com.d.a.a.c_2 {

    protected ServiceTask(com.d.a.a.h_2 priority) {
        super(priority);
    }

    @Override
    public void e() {
    }

    /**
     * A failure with no HTTP response maps to status 0. Every failure goes to handleStatus before
     * returning j.b.
     */
    @Override
    protected com.d.a.a.j a(Throwable throwable, int runCount, int maximumRunCount) {
        int statusCode = 0;
        if (throwable instanceof RetrofitError) {
            Response r = ((RetrofitError) throwable).getResponse();
            if (r != null) {
                statusCode = r.getStatus();
            }
        }
        handleStatus(statusCode);
        return com.d.a.a.j.b;
    }

    @Override
    public void f() {
        Logger.info(getClass().getSimpleName(), "running");
        if (SessionManager.isLoggedIn()) {
            ObdarixService s = ObdarixApi.getService();
            execute(s);
        } else {
            SessionManager.logOut2(k(), true);
            Logger.warning(getClass().getSimpleName(), "no token");
        }
        Logger.info(getClass().getSimpleName(), "finished running");
    }

    protected abstract void execute(ObdarixService s);

    /**
     * 500 gives the server-error text. Any other code, including 0, gives the retry text.
     */
    protected String getErrorMessage(int statusCode) {
        if (statusCode == 500) {
            return ObdarixApp.a().getString(R.string.error_server);
        }
        return ObdarixApp.a().getString(R.string.error_retry);
    }

    @Override
    protected void g() {
    }

    /**
     * Does nothing here; subclasses override it to react to a failed status.
     */
    protected void handleStatus(int statusCode) {
    }
}
