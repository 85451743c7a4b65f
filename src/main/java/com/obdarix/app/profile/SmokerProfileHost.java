/*
 * Activity contract that gives editing fragments the current smoker profile and a refresh call.
 */
package com.obdarix.app.profile;

public interface SmokerProfileHost {

    SmokerProfile getProfile();

    void refreshProfile();

}
