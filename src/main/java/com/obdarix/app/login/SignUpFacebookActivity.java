/*
 * Facebook variant of the external sign-up screen: supplies the "facebook" slug and loads a 700 by
 * 700 profile picture built from the Facebook user id.
 */
package com.obdarix.app.login;

import com.obdarix.app.network.ObdarixApi;

public class SignUpFacebookActivity extends ExternalSignUpActivity {

    @Override
    protected void onExternalProfile(ExternalProfile profile) {
        // High-resolution profile photo
        loadPicture(String.format(ObdarixApi.getBaseUrl("https://graph.facebook.com/") + "%s/picture?width=700&height=700", profile.id));
    }

    @Override
    protected String getServiceSlug() {
        return "facebook";
    }
}
