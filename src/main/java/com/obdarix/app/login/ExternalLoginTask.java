/*
 * Sends an external-account login to the auth/external.json endpoint and routes the outcome back
 * into LoginActivity. LoginActivity builds the JSON, then calls execute with the profile and a
 * service number (2 for Facebook, 3 for Google). On success the service is stored as the login
 * type before onLoginSucceeded picks the next screen. On error the progress indicator is hidden
 * first, then the activity shows a message or, for 902, opens the matching sign-up screen.
 */
package com.obdarix.app.login;

import android.content.Intent;
import android.widget.Toast;

import com.obdarix.app.R;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.ui.DisplayUtils;

/**
 * Performs registration or login with external profile data.
 */
class ExternalLoginTask extends LoginTaskBase {
    final LoginActivity activity;
    private final ExternalProfile profile;
    private final int service;

    ExternalLoginTask(LoginActivity activity, ExternalProfile profile, int service) {
        this.activity = activity;
        this.profile = profile;
        this.service = service;
    }

    @Override
    protected com.google.api.client.http.GenericUrl buildRequest() {
        return new com.google.api.client.http.GenericUrl(ObdarixApi.getBaseUrl() + "auth/external.json");
    }

    @Override
    protected void handleSuccess(LoginResponse response) {
        activity.hideProgress();
        // Stores the service as the persisted login type; when it is 3, the next LoginActivity
        // start retries Google login automatically.
        activity.saveLoginType(service);
        activity.onLoginSucceeded(response.user_id, response.user_smoker_profile, response.country);
    }

    @Override
    protected void handleError(int errorCode) {
        activity.hideProgress();
        switch (errorCode) {
            case 901:
                activity.showErrorAndReset(R.string.error_901);
                break;
            // For 902 the profile travels as JSON in the "obdarix.prof" extra, and the request
            // code selects the LoginActivity.onActivityResult branch when sign-up returns (1004
            // saves type 3, 1005 saves type 2).
            case 902:
                if (profile == null) {
                    // Report the error and show a Toast
                    NullPointerException exception = new NullPointerException("No external profile for service: " + service);
                    Toast.makeText(activity, "Error recovering user information", Toast.LENGTH_SHORT).show();
                    com.crashlytics.android.Crashlytics.logException(exception);
                }
                // User needs to finish profile creation
                // Launch save external sign up screen
                Intent intent;
                final int requestCode;
                // Any service other than 3 takes the Facebook branch.
                if (service == 3) {
                    // Google
                    intent = new Intent(activity, SignUpGoogleActivity.class);
                    requestCode = 1004;
                } else {
                    intent = new Intent(activity, SignUpFacebookActivity.class);
                    requestCode = 1005;
                }
                String profileJson = ObdarixApi.gson.toJson(profile);
                intent.putExtra("obdarix.prof", profileJson);
                DisplayUtils.startForResult(activity, intent, requestCode);
                break;
            case 903:
                activity.showErrorAndReset(R.string.email_blocked);
                break;
            // Unknown codes are formatted into the error_api_unknown text, so the user sees the
            // numeric code.
            default:
                activity.showErrorMessage(activity.getString(R.string.error_api_unknown, errorCode));
        }
    }
}
