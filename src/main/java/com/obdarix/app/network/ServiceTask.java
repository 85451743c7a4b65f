/*
 * Base class for queued background jobs that call the backend. onRun checks for a stored token and
 * then hands the shared ObdarixService to the subclass's execute. Without a token, it ends the
 * session instead. Any throwable cancels the job without a retry, once its HTTP status has been
 * passed to handleStatus.
 */
package com.obdarix.app.network;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.util.Logger;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Background job that calls the API when a session token is present.
 */
public abstract class ServiceTask extends com.path.android.jobqueue.Job {

    protected ServiceTask(com.path.android.jobqueue.Params priority) {
        super(priority);
    }

    @Override
    public void onAdded() {
    }

    /**
     * A failure with no HTTP response maps to status 0. Every failure goes to handleStatus before
     * returning RetryConstraint.CANCEL.
     */
    @Override
    protected com.path.android.jobqueue.RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maximumRunCount) {
        // Stays 0 for non-Retrofit throwables and for failures with no response. For example, a
        // dropped connection gives 0 while a server 500 gives 500.
        int statusCode = 0;
        if (throwable instanceof RetrofitError) {
            Response r = ((RetrofitError) throwable).getResponse();
            if (r != null) {
                statusCode = r.getStatus();
            }
        }
        handleStatus(statusCode);
        return com.path.android.jobqueue.RetryConstraint.CANCEL;
    }

    @Override
    public void onRun() {
        Logger.info(getClass().getSimpleName(), "running");
        if (SessionManager.isLoggedIn()) {
            ObdarixService s = ObdarixApi.getService();
            execute(s);
        } else {
            // Passing true keeps the "type" and "gCount" preferences, which a non-permanent logout
            // would clear.
            SessionManager.logOut(getApplicationContext(), true);
            Logger.warning(getClass().getSimpleName(), "no token");
        }
        Logger.info(getClass().getSimpleName(), "finished running");
    }

    protected abstract void execute(ObdarixService s);

    /**
     * Maps 500 to the server-error string; every other code, including 0, gets the retry string.
     */
    protected String getErrorMessage(int statusCode) {
        if (statusCode == 500) {
            return ObdarixApp.getInstance().getString(R.string.error_server);
        }
        return ObdarixApp.getInstance().getString(R.string.error_retry);
    }

    @Override
    protected void onCancel() {
    }

    /**
     * No-op by default; subclasses override it to react. For a 401 from the service,
     * ApiErrorHandler has already ended the session before this runs.
     */
    protected void handleStatus(int statusCode) {
    }
}
