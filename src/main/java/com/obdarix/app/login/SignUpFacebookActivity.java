package com.obdarix.app.login;

public class SignUpFacebookActivity extends ExternalSignUpActivity {

    @Override
    protected void onExternalProfile(ExternalProfile profile) {
        // High-resolution profile photo
        loadPicture(String.format(System.getProperty("obdarix.api.url", "https://graph.facebook.com/") + "%s/picture?width=700&height=700", profile.id));
    }

    @Override
    protected String getServiceSlug() {
        return "facebook";
    }
}
