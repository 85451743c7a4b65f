/*
 * Carries a Google profile result from GoogleProfileLoader to LoginActivity; success means no
 * error, so the profile may still be null.
 */
package com.obdarix.app.login;

public class ProfileResultEvent {

    final ExternalProfile profile;
    final Throwable error;

    ProfileResultEvent(ExternalProfile profile, Throwable error) {
        this.profile = profile;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public ExternalProfile getProfile() {
        return profile;
    }

    public Throwable getError() {
        return error;
    }
}
