/*
 * Runs as a background job that obtains a Google OAuth token for one account and exchanges it for
 * the user's profile from the Google userinfo endpoint. onRun posts a ProfileResultEvent carrying
 * the profile, or null when no profile was obtained. Any thrown exception reaches
 * shouldReRunOnThrowable, which posts an event carrying the error instead. LoginActivity receives
 * the event on its main thread. An expired token is handled once per job by clearing it and
 * fetching a new one.
 */
package com.obdarix.app.login;

import android.content.Context;

import com.google.api.client.http.HttpResponseException;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.util.Logger;

import java.io.IOException;

import de.greenrobot.event.EventBus;

public class GoogleProfileLoader extends com.path.android.jobqueue.Job {

    private static final String TAG = GoogleProfileLoader.class.getSimpleName();

    private boolean retriedAuth = false;
    private final String accountName;

    public GoogleProfileLoader(String accountName) {
        super(new com.path.android.jobqueue.Params(2000));
        this.accountName = accountName;
    }

    @Override
    public void onAdded() {

    }

    // Fetches the profile and posts the result
    @Override
    public void onRun() throws GoogleAuthException, IOException {
        ExternalProfile profile = fetchProfileWithToken();
        EventBus.getDefault().post(new ProfileResultEvent(profile, null));
    }

    private ExternalProfile fetchProfileWithToken() throws GoogleAuthException, IOException {
        final ObdarixApp app = ObdarixApp.getInstance();
        // Two passes are enough: a first 401 clears the cached token and returns null, so the
        // second pass asks for a new token; a second 401 is rethrown because retriedAuth is
        // already set.
        final int tries = 2; // attempt fetch twice if token refresh is needed
        for (int i = 0; i < tries; i++) {
            String token = fetchGoogleToken(app);
            if (token != null) {
                ExternalProfile profile = fetchProfile(app, token);
                if (profile != null) {
                    // The token is copied into the profile because the external login request
                    // sends it as token_user_service.
                    profile.token = token;
                    Logger.info(TAG, "Google token received");
                    return profile;
                }
            }
        }
        // Reached when neither pass yields a profile; the activity reports the resulting null
        // profile as an auth failure.
        return null;
    }

    private String fetchGoogleToken(Context app) throws GoogleAuthException, IOException {
        return GoogleAuthUtil.getToken(app, accountName, "oauth2:https://www.googleapis.com/auth/plus.login email");
    }

    private ExternalProfile fetchProfile(Context app, String token) throws GoogleAuthException, IOException {
        ExternalProfile result;
        com.google.api.client.http.GenericUrl url = new com.google.api.client.http.GenericUrl(ObdarixApi.getBaseUrl("https://www.googleapis.com/") + "oauth2/v2/userinfo?access_token=" + token);
        com.google.api.client.http.HttpRequest request = NetworkUtils.transport.createRequestFactory().buildGetRequest(url);
        try {
            String json = request.execute().parseAsString();
            result = ObdarixApi.gson.fromJson(json, ExternalProfile.class);
        } catch (HttpResponseException e) {
            if (e.getStatusCode() == 401 && !retriedAuth) {
                // Token is probably expired
                retriedAuth = true;
                GoogleAuthUtil.clearToken(app, token);
                // Retry
                result = null;
            } else {
                throw e;
            }
        }
        return result;
    }

    @Override
    protected void onCancel() {

    }

    // Posts the failure; the job is not rerun
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new ProfileResultEvent(null, throwable));
        return false;
    }
}
