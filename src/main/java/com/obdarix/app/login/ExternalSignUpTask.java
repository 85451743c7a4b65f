/*
 * Sign-up task for external accounts. On success it saves the session from the reply and closes
 * the activity with RESULT_OK. Unlike the base SignUpTask, it stores no email under "eCount".
 * Server status codes become messages on the activity, and the external-account codes name a
 * service.
 */
package com.obdarix.app.login;

import android.app.Activity;

import com.obdarix.app.R;
import com.obdarix.app.network.SessionManager;

class ExternalSignUpTask extends SignUpTask {
    final ExternalSignUpActivity externalActivity;

    ExternalSignUpTask(ExternalSignUpActivity activity) {
        super(activity);
        externalActivity = activity;
    }

    @Override
    protected void onSuccess(SignUpResponse response) {
        // Replaces the base onSuccess completely, with no super call, so only the session is saved
        // before finishing.
        SessionManager.saveLogin(response.user_id, response.token);

        externalActivity.setResult(Activity.RESULT_OK);
        externalActivity.finish();
    }

    @Override
    protected void handleError(int errorCode) {
        // No hideProgress is needed here, because the inherited handleResponse hides progress
        // before it calls this method.
        switch (errorCode) {
            case 901:
                externalActivity.showError(externalActivity.getString(R.string.error_901));
                break;
            case 902:
                externalActivity.showError(externalActivity.getString(R.string.sign_up_error_exists_title));
                break;
            // The email belongs to an account of an external service
            case 903:
            case 904:
            case 905:
                String service;
                // Each of 903, 904 and 905 selects one service name for the email_error_external
                // text. The order used here matches SignUpTask.
                if(errorCode == 903){
                    service = "Facebook";
                }else if(errorCode == 904){
                    service = "Twitter";
                }else{
                    service = "Google+";
                }
                externalActivity.showError(externalActivity.getString(R.string.email_error_external, service));
                break;
            default:
                externalActivity.showError(externalActivity.getString(R.string.error_api_unknown, errorCode));
        }
    }
}
