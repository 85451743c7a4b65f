/*
 * Background sign-up. The form JSON, and an optional picture, are sent as multipart form data to
 * the URL the activity supplies. When the reply parses, the Identity receives the new user id and
 * is saved to ProfileStore, still on the background thread. On the main thread, handleResponse
 * hides progress, tags crash reports with the user id and calls onSuccess or handleError.
 * ExternalSignUpTask overrides both of these.
 */
package com.obdarix.app.login;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMediaType;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.google.api.client.http.MultipartContent;
import com.google.api.client.json.JsonObjectParser;
import com.obdarix.app.R;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.profile.Identity;
import com.obdarix.app.profile.ProfileStore;
import com.obdarix.app.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpTask extends AsyncTask<Object, Void, SignUpResponse> {
    final SignUpActivity activity;

    protected SignUpTask(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    protected SignUpResponse doInBackground(Object... requestData) {
        return sendRequest(requestData);
    }

    @Override
    protected void onPostExecute(SignUpResponse response) {
        handleResponse(response);
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress();
    }

    // requestData: the form as JSONObject, the Identity to store and optionally the picture file
    protected SignUpResponse sendRequest(Object... requestData) {
        final SignUpResponse responseHolder = new SignUpResponse();

        responseHolder.statusCode = -1;

        // requestData[0] must be a JSONObject and requestData[1] an Identity. A wrong type throws
        // ClassCastException on the background thread; element 1 is only read after a successful
        // reply.
        JSONObject object = (JSONObject) requestData[0];

        File picture = null;

        // A picture is only read from a third element. If that element is null, no picture part is
        // added.
        if (requestData.length > 2) {
            picture = ((File) requestData[2]);
        }

        HttpRequestFactory requestFactory = NetworkUtils.transport.createRequestFactory(
                new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest request) {
                        request.setParser(new JsonObjectParser(NetworkUtils.jsonFactory));
                        // Keeps the status code of an unsuccessful response
                        request.setUnsuccessfulResponseHandler(new HttpUnsuccessfulResponseHandler() {
                            @Override
                            public boolean handleResponse(HttpRequest failedRequest, HttpResponse failedResponse, boolean supportsRetry) {
                                responseHolder.statusCode = failedResponse.getStatusCode();
                                return false;
                            }
                        });
                        // The same "Accept-Version: v11" header that the login requests send.
                        request.setHeaders(new HttpHeaders().set("Accept-Version", "v11"));
                    }
                });

        GenericUrl url = activity.getSignUpUrl();
        // The body is built outside the try block. A picture File that does not exist only fails
        // later, when execute writes the body.
        HttpContent content = buildMultipartBody(object, picture);

        SignUpResponse out;

        try {
            HttpRequest request = requestFactory.buildPostRequest(url, content);
            HttpResponse response = request.execute();

            // Set before parsing, so a success reply whose body fails to parse can be turned into
            // -1 in the catch.
            responseHolder.statusCode = response.getStatusCode();

            out = response.parseAs(SignUpResponse.class);
            out.statusCode = response.getStatusCode();

            Identity profile = (Identity) requestData[1];
            // user_id is null if the reply lacks it, and the profile is still saved with that null
            // id.
            profile.setUserId(out.user_id);

            // The store takes the activity as context, so the activity must still exist while the
            // request finishes.
            ProfileStore store = new ProfileStore(activity);

            store.saveUserProfile(profile);

        } catch (IOException | IllegalArgumentException e) {

            Logger.errorWithThrowable(SignUpActivity.TAG, "SignUpResponse doInBackground", e);

            // A success body that did not parse (IllegalArgumentException for a page that is not
            // JSON) is no sign-up: it is reported as -1, like no response.
            if (responseHolder.isOk()) responseHolder.statusCode = -1;
            out = responseHolder;
        }

        return out;
    }

    private HttpContent buildMultipartBody(JSONObject object, File picture) {
        MultipartContent content
                = new MultipartContent();

        content.setMediaType(new HttpMediaType("multipart/form-data"));
        // Every part is separated by this fixed boundary text.
        content.setBoundary("__END_OF_PART__");

        Iterator<String> keys = object.keys();

        // Each JSON key becomes one text part named after the key, in the JSONObject's iteration
        // order.
        while (keys.hasNext()) {
            String key = keys.next();

            try {
                ByteArrayContent partContent
                        = new ByteArrayContent(null, object.getString(key).getBytes());

                HttpHeaders headers = new HttpHeaders()
                        .set("Content-Disposition", String.format("form-data; name=\"%s\"", key));

                MultipartContent.Part part
                        = new MultipartContent.Part(headers, partContent);

                content.addPart(part);

            } catch (JSONException e) {
                // A key whose value cannot be read is logged and left out, and the remaining keys
                // are still sent.
                Logger.error(SignUpActivity.TAG, key + " from Json");
            }
        }

        if (picture != null) {
            // The file is only read when the request body is written, so it must stay in place
            // until execute returns.
            FileContent partContent
                    = new FileContent("image/jpg", picture);

            HttpHeaders headers = new HttpHeaders()
                    .set("Content-Disposition", String.format("form-data; name=\"picture\"; filename=\"%s\"", picture.getName()));

            MultipartContent.Part part
                    = new MultipartContent.Part(headers, partContent);

            content.addPart(part);
        }

        return content;
    }

    protected void handleResponse(SignUpResponse response) {
        // Progress is hidden before branching, so both the success and error paths leave it
        // hidden.
        activity.hideProgress();

        if (response.isOk()) {
            Logger.info(SignUpActivity.TAG, "user id: " + response.user_id);

            // String.valueOf turns a missing user id into the text "null".
            com.crashlytics.android.Crashlytics.getInstance().core.setUserIdentifier(String.valueOf(response.user_id));

            onSuccess(response);

        } else {
            handleError(response.statusCode);
        }
    }

    /**
     * Base success: saves the session, stores the email field's text under "eCount" (as
     * EmailLoginTask does), returns RESULT_OK and closes the activity.
     */
    protected void onSuccess(SignUpResponse response) {
        SessionManager.saveLogin(response.user_id, response.token);

        activity.getSharedPreferences("Obdarix", Context.MODE_PRIVATE)
                .edit()
                .putString("eCount", activity.mEmailText.getText().toString())
                .apply();

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    protected void handleError(int errorCode) {
        // Known server codes get their own messages. Any other code, including -1 for no usable
        // reply, goes to error_api_unknown with the number.
        switch (errorCode) {
            case 901:
                activity.showError(activity.getString(R.string.error_901));
                break;
            case 902:
                activity.showError(activity.getString(R.string.sign_up_error_exists_title));
                break;
            // The email belongs to an account of an external service
            case 903:
            case 904:
            case 905:
                String service;
                // Each of 903, 904 and 905 selects one service name for the email_error_external
                // text.
                if(errorCode == 903){
                    service = "Facebook";
                }else if(errorCode == 904){
                    service = "Twitter";
                }else{
                    service = "Google+";
                }
                String msg = activity.getString(R.string.email_error_external, service);
                activity.showError(msg);
                break;
            default:
                activity.showError(activity.getString(R.string.error_api_unknown, errorCode));
        }
    }
}
