/*
 * Abstract background login. doInBackground posts the first JSONObject to the subclass URL.
 * onPostExecute then either stores the session and profile and calls handleSuccess, or passes the
 * status code to handleError. Subclasses supply the URL and both handlers. The returned statusCode
 * is the reply's HTTP code, the code of an unsuccessful reply, or -1.
 */
package com.obdarix.app.login;

import android.os.AsyncTask;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.google.api.client.json.JsonObjectParser;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.profile.ProfileStore;
import com.obdarix.app.util.Logger;

import java.io.IOException;

import org.json.JSONObject;

public abstract class LoginTaskBase extends AsyncTask<JSONObject, Void, LoginResponse> {
    private static final String logTag = LoginTaskBase.class.getSimpleName();

    @Override
    protected LoginResponse doInBackground(JSONObject... credentials) {
        return sendRequest(credentials);
    }

    @Override
    protected void onPostExecute(LoginResponse loginResponse) {
        handleResponse(loginResponse);
    }

    protected LoginResponse sendRequest(JSONObject... credentials) {
        // Declared final so the anonymous handler below can write the failure code into it. It is
        // only returned when an exception is caught.
        final LoginResponse holder = new LoginResponse();
        // -1 marks that no usable response was received: the request failed before any response,
        // or a success body did not parse.
        holder.statusCode = -1;

        JSONObject object = credentials[0];

        HttpRequestFactory requestFactory = NetworkUtils.transport.createRequestFactory(
                new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest request) {
                        request.setParser(new JsonObjectParser(NetworkUtils.jsonFactory));
                        // Keeps the status code of an unsuccessful response
                        request.setUnsuccessfulResponseHandler(new HttpUnsuccessfulResponseHandler() {
                            @Override
                            public boolean handleResponse(HttpRequest failedRequest, HttpResponse failedResponse, boolean supportsRetry) {
                                // Returning false disables retries. The client then throws
                                // HttpResponseException, which is an IOException, and the catch
                                // returns this holder carrying the failure code.
                                holder.statusCode = failedResponse.getStatusCode();
                                return false;
                            }
                        });
                        // Every login request sends the "Accept-Version: v11" header, the same as
                        // SignUpTask.
                        request.setHeaders(new HttpHeaders().set("Accept-Version", "v11"));
                    }
                });

        GenericUrl url = buildRequest();

        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        ByteArrayContent content = new ByteArrayContent("application/json", object.toString().getBytes());

        LoginResponse out;

        try {
            HttpRequest request = requestFactory.buildPostRequest(url, content);
            HttpResponse response = request.execute();

            // Set before parsing, so the catch block can tell that a parse failure followed a
            // successful reply.
            holder.statusCode = response.getStatusCode();

            out = response.parseAs(LoginResponse.class);
            out.statusCode = response.getStatusCode();

        } catch (IOException | IllegalArgumentException e) {
            Logger.errorWithThrowable(logTag, "io", e);

            // A code that counts as ok, but whose body failed to parse, is reported as -1. An
            // unsuccessful code such as 902 is kept, so handleError can show its message.
            if (holder.isOk()) holder.statusCode = -1;
            out = holder;
        }

        return out;
    }

    protected void handleResponse(LoginResponse response){

        // Runs on the main thread through onPostExecute, so the stores and the subclass callbacks
        // run there too.
        if (response.isOk()) {

            Logger.info(logTag, "user id: " + response.user_id);

            // The session, profile entry and country are all stored before handleSuccess, so the
            // subclass already sees the user as logged in.
            SessionManager.saveLogin(response.user_id, response.token);

            // Uses the application instance as context, so the store does not depend on the
            // activity still being alive.
            ProfileStore profiles = new ProfileStore(ObdarixApp.getInstance());
            profiles.addProfile(response.user_id);
            profiles.setCountry(response.user_id, response.country);

            handleSuccess(response);
        } else {
            handleError(response.statusCode);
        }
    }

    protected abstract GenericUrl buildRequest();

    protected abstract void handleSuccess(LoginResponse response);

    protected abstract void handleError(int errorCode);

}
