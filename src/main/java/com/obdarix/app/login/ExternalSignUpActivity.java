/*
 * On creation it reads the profile JSON, stores the service id and token, maps the gender text and
 * prefills the form. If the extra is missing, it logs a non-fatal error, shows a toast and
 * finishes instead. Subclasses supply the service slug and react to the profile. The submitted
 * form adds the slug, a secret key and the service credentials to the base fields, and
 * ExternalSignUpTask posts it to signup/external.json.
 */
package com.obdarix.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.api.client.http.GenericUrl;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.profile.Gender;
import com.obdarix.app.profile.Identity;
import com.obdarix.app.util.Secrets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up prefilled from a profile passed as JSON in the "obdarix.prof" extra; that profile's
 * service id and token are sent with the form.
 */
public abstract class ExternalSignUpActivity extends SignUpActivity {
    private String serviceUserId;
    private String serviceUserToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prepareExternalSignUp();

        Intent intent = getIntent();

        String json = intent.getStringExtra("obdarix.prof");

        // finish() does not stop onCreate, so the else branch is what keeps the prefill steps from
        // running without a profile. The error message includes the service slug to show which
        // service failed.
        if (json == null) {
            NullPointerException error =
                    new NullPointerException("No external " + getServiceSlug() + " profile received");

            Toast.makeText(this, "Error starting Sign up screen", Toast.LENGTH_SHORT).show();

            com.crashlytics.android.Crashlytics.logException(error);

            finish();
        } else {
            ExternalProfile profile = ObdarixApi.gson.fromJson(json, ExternalProfile.class);

            setServiceCredentials(
                    profile.id,
                    profile.token);

            // Only the exact lower-case texts "male" and "female" match. Any other value,
            // including null, stays UNKNOWN, and calling equals on the literal avoids a null
            // dereference.
            Gender gender = Gender.UNKNOWN;

            if("male".equals(profile.gender)){
                gender = Gender.MALE;
            }
            else if("female".equals(profile.gender)){
                gender = Gender.FEMALE;
            }

            prefillForm(profile.givenName, profile.familyName, profile.email, gender);

            // onExternalProfile is skipped when restored state already holds a "picPath". It
            // therefore runs on a fresh start, or on a restart before a picture path was saved.
            if (savedInstanceState == null || savedInstanceState.getString("picPath", null) == null) {
                onExternalProfile(profile);
            }
        }
    }

    @Override
    protected JSONObject createSignUpJson(Identity profile, String authKey) throws JSONException {
        // put replaces a key the base JSON already has, so these four values win over any base
        // field with the same name.
        JSONObject object = createBaseSignUpJson(profile, authKey);
        object.put("slug_service", getServiceSlug());
        object.put("secret_key", Secrets.getKey());
        // With org.json, putting a null value removes the key, so a null service id or token is
        // left out of the form rather than sent as empty.
        object.put("id_user_service", serviceUserId);
        object.put("token_user_service", serviceUserToken);
        return object;
    }

    @Override
    protected boolean isExternalSignUp() {
        return true;
    }

    protected abstract void onExternalProfile(ExternalProfile profile);

    protected abstract String getServiceSlug();

    /**
     * Protected so subclasses can set other credentials than the ones onCreate takes from the
     * profile.
     */
    protected void setServiceCredentials(String serviceUserId, String serviceUserToken){
        this.serviceUserId = serviceUserId;
        this.serviceUserToken = serviceUserToken;
    }

    @Override
    protected GenericUrl getSignUpUrl() {
        return new GenericUrl(ObdarixApi.getBaseUrl() + "signup/external.json");
    }

    @Override
    protected SignUpTask createSignUpTask() {
        return new ExternalSignUpTask(this);
    }
}
