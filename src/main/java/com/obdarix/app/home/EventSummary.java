/*
 * Gson target for a daily-summary feed item: the member's name, id and picture plus optional
 * stats, where a null money, health or progression means the value is absent.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;
import com.obdarix.app.util.DateUtils2;

import org.joda.time.LocalDate;

class EventSummary {

    @SerializedName("first_name") String firstName;
    @SerializedName("last_name") String lastName;
    @SerializedName("id") long userId;
    @SerializedName("picture") String pictureUrl;

    @SerializedName("money") Float money;
    @SerializedName("health") Integer health;
    @SerializedName("progression") Float progression;
    @SerializedName("date_last_craved") private String dateLastCraved;
    @SerializedName("date_end_smoke") private String dateEndSmoke;

    /**
     * Prefers date_last_craved, falls back to date_end_smoke, and returns null when neither is
     * present.
     */
    public LocalDate getLastEventDate() {
        return dateLastCraved != null ? DateUtils2.parseDate(
                dateLastCraved) : dateEndSmoke != null ? DateUtils2.parseDate(dateEndSmoke) : null;
    }

}
