/*
 * Gson model that pairs the current week with the average week. WeekTask fills the average week
 * through the setter because that data comes from a separate request.
 */
package com.obdarix.app.history;

import com.google.gson.annotations.SerializedName;

public class WeeksData {

    @SerializedName("week")
    private WeekSummary week;

    @SerializedName("average_week")
    private WeekSummary averageWeek;

    public WeekSummary getWeek() {
        return week;
    }

    public WeekSummary getAverageWeek() {
        return averageWeek;
    }

    public void setAverageWeek(WeekSummary averageWeek) {
        this.averageWeek = averageWeek;
    }
}
