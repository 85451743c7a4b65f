/*
 * Logs the raw body of failed Retrofit responses and treats HTTP 401 as an expired session. On a
 * 401 it ends the local session and posts a SessionExpiredEvent on the default EventBus. The error
 * passed in is always returned unchanged, so the caller still receives the failure.
 */
package com.obdarix.app.network;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.util.Logger;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

class ApiErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError error) {
        Response r = error.getResponse();
        if (r != null) {
            TypedInput body = r.getBody();

            if (body instanceof TypedByteArray) {
                // Decodes with the platform default charset; bodies that are not a TypedByteArray
                // are not logged at all.
                String bodyString = new String(((TypedByteArray) body).getBytes());
                Logger.error(ApiErrorHandler.class.getSimpleName(), bodyString);
            }
            if (r.getStatus() == 401) {
                SessionManager.logOut(ObdarixApp.getInstance(), true);
                de.greenrobot.event.EventBus.getDefault().post(new SessionExpiredEvent());
            }
        }
        return error;
    }
}
