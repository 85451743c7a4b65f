/*
 * Runs the email login on top of LoginTaskBase. It posts the credentials to auth/internal.json and
 * shows the activity's progress while the request runs. On success it stores the typed email and
 * returns the user id, smoker profile flag and country as RESULT_OK extras before closing the
 * activity. Server status codes are turned into error messages on the same activity.
 */
package com.obdarix.app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.GenericUrl;
import com.obdarix.app.R;
import com.obdarix.app.network.ObdarixApi;

class EmailLoginTask extends LoginTaskBase {

    final LoginEmailActivity activity;

    public EmailLoginTask(LoginEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected GenericUrl buildRequest() {
        return new GenericUrl(ObdarixApi.getBaseUrl() + "auth/internal.json");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showProgress();
    }

    @Override
    protected void handleSuccess(LoginResponse response) {
        // Runs after the base class has saved the session and profile. The email field's text goes
        // under "eCount", the same key SignUpTask writes.
        activity.getSharedPreferences("Obdarix", Context.MODE_PRIVATE)
                .edit()
                .putString("eCount", activity.emailText.getText().toString())
                .apply();

        Intent output = new Intent();
        output.putExtra("id", response.user_id);
        output.putExtra("smoker_profile", response.user_smoker_profile);
        output.putExtra("country", response.country);

        activity.setResult(Activity.RESULT_OK, output);
        activity.finish();
    }

    @Override
    protected void handleError(int statusCode) {
        // Progress is hidden before any message, so every error path leaves the form usable again.
        activity.hideProgress();

        // Known server codes get their own messages. Anything else, including -1 for no usable
        // response, is shown with its number through error_api_unknown.
        switch (statusCode) {
            case 901:
                activity.showError(activity.getString(R.string.error_901));
                break;
            case 902:
                activity.showError(activity.getString(R.string.email_incorrect));
                break;
            // The email belongs to an account of an external service
            case 903:
            case 904:
            case 905:
                String serviceName;
                // Each of 903, 904 and 905 selects one service name, which is put into the
                // email_error_external text.
                if(statusCode == 903){
                    serviceName = "Facebook";
                }else if(statusCode == 904){
                    serviceName = "Google+";
                }else{
                    serviceName = "Twitter";
                }
                String msg = activity.getString(R.string.email_error_external, serviceName);
                activity.showError(msg);
                break;
            case 906:
                activity.showError(activity.getString(R.string.email_blocked));
                break;
            default:
                activity.showError(activity.getString(R.string.error_api_unknown, statusCode));
        }
    }
}
