/*
 * Holds three visibility switches that Gson maps to the JSON keys info, activity and benefits. The
 * object is filled either by Gson or by the constructor, which takes all three together, and it
 * has no setters.
 */
package com.obdarix.app.preferences;

import com.google.gson.annotations.SerializedName;

/** What the user shows to others; the server's /privacy.json and the edit form's JSON. */
public class PrivacySettings {

    @SerializedName("info")
    private boolean info;

    @SerializedName("activity")
    private boolean activity;

    @SerializedName("benefits")
    private boolean benefits;

    public PrivacySettings(boolean info, boolean activity, boolean benefits) {
        this.info = info;
        this.activity = activity;
        this.benefits = benefits;
    }

    public boolean isInfoEnabled() {
        return info;
    }

    public boolean isActivityEnabled() {
        return activity;
    }

    public boolean isBenefitsEnabled() {
        return benefits;
    }
}
