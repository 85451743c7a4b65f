/*
 * Background password request. It posts the given JSON to passwd/password.json and keeps only the
 * HTTP status code. On the main thread it either confirms success or shows an error on
 * PasswordActivity. Progress is shown before the request and hidden when the result arrives. On
 * success a confirmation dialog closes a resumed activity, and a non-resumed activity is finished
 * at once with RESULT_OK.
 */
package com.obdarix.app.login;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.google.api.client.json.JsonObjectParser;
import com.obdarix.app.R;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.network.StatusHolder;
import com.obdarix.app.util.Logger;

import java.io.IOException;

import org.json.JSONObject;

class PasswordTask extends AsyncTask<JSONObject, Void, StatusHolder> {
    final PasswordActivity activity;

    PasswordTask(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    protected StatusHolder doInBackground(JSONObject... credentials) {
        // Only credentials[0] is posted, so execute needs at least one JSONObject.
        return sendRequest(credentials);

    }

    @Override
    protected void onPostExecute(StatusHolder holder) {
        handleResponse(holder);
    }

    @Override
    protected void onPreExecute() {

        activity.showProgress();
    }

    protected StatusHolder sendRequest(JSONObject... credentials) {
        final StatusHolder response = new StatusHolder();
        // -1 survives only when no reply arrives at all. For an unsuccessful reply, the handler
        // below replaces it.
        response.statusCode = -1;

        JSONObject object = credentials[0];

        HttpRequestFactory requestFactory = NetworkUtils.transport.createRequestFactory(
                new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest request) {
                        // Unlike the login and sign-up tasks, no Accept-Version header is set
                        // here.
                        request.setParser(new JsonObjectParser(NetworkUtils.jsonFactory));
                        // Keeps the status code of an unsuccessful response
                        request.setUnsuccessfulResponseHandler(new HttpUnsuccessfulResponseHandler() {
                            @Override
                            public boolean handleResponse(HttpRequest failedRequest, HttpResponse failedResponse, boolean supportsRetry) {
                                // Returning false disables retries. execute then throws an
                                // HttpResponseException, which the IOException catch absorbs, and
                                // this code stays in the result.
                                response.statusCode = failedResponse.getStatusCode();
                                return false;
                            }
                        });
                    }
                });

        GenericUrl url = new GenericUrl(ObdarixApi.getBaseUrl() + "passwd/password.json");
        ByteArrayContent content = new ByteArrayContent("application/json", object.toString().getBytes());

        try {
            HttpRequest request = requestFactory.buildPostRequest(url, content);
            HttpResponse httpResponse = request.execute();

            // Only the status matters here, so the body is never read and the connection is
            // released at once.
            response.statusCode = httpResponse.getStatusCode();
            httpResponse.disconnect();
        } catch (IOException e) {
            Logger.errorWithThrowable(PasswordActivity.TAG, "io", e);
        }

        return response;
    }

    protected void handleResponse(StatusHolder response) {
        activity.hideProgress();

        if (response.isOk()){

            // Showing a DialogFragment after the activity's state has been saved throws
            // IllegalStateException. A non-resumed activity is therefore finished directly,
            // without the dialog.
            if(activity.isActivityResumed()){

                new PasswordConfirmDialog().show(activity.getFragmentManager(), null);

            }else{

                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

        } else {

            int statusCode = response.statusCode;

            // 902 is shown as an unknown user. Any other code, including -1 for no reply, goes to
            // error_api_unknown with the number.
            switch (statusCode) {
                case 901:
                    activity.showError(activity.getString(R.string.error_901));
                    break;
                case 902:
                    activity.showError(activity.getString(R.string.password_user_not_exist));
                    break;
                default:
                    activity.showError(activity.getString(R.string.error_api_unknown, statusCode));
                    break;
            }
        }
    }
}
