/*
 * Google variant of the external sign-up screen: supplies the "google" slug and loads the picture
 * URL only when one was returned.
 */
package com.obdarix.app.login;

import android.text.TextUtils;

public class SignUpGoogleActivity extends ExternalSignUpActivity {

    @Override
    protected void onExternalProfile(ExternalProfile profile) {
        if (!TextUtils.isEmpty(profile.picture)) {
            loadPicture(profile.picture);
        }
    }

    @Override
    protected String getServiceSlug() {
        return "google";
    }

}
