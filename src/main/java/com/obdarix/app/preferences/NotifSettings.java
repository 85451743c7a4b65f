/*
 * Holds three notification switches that Gson maps to the JSON keys activity, benefits and team.
 * The constructor sets all three at once and there are no setters, so a change means building a
 * new object.
 */
package com.obdarix.app.preferences;

import com.google.gson.annotations.SerializedName;

/** Which push notifications the user gets; the server's /notif.json and the edit form's JSON. */
public class NotifSettings {

    @SerializedName("activity")
    private boolean activity;

    @SerializedName("benefits")
    private boolean benefits;

    @SerializedName("team")
    private boolean team;

    public NotifSettings(boolean activity, boolean benefits, boolean team) {
        this.activity = activity;
        this.benefits = benefits;
        this.team = team;
    }

    public boolean isActivityEnabled() {
        return activity;
    }

    public boolean isBenefitsEnabled() {
        return benefits;
    }

    public boolean isTeamEnabled() {
        return team;
    }
}
