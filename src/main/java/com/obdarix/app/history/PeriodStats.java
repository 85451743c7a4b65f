package com.obdarix.app.history;

import com.google.gson.annotations.SerializedName;

/**
 * PeriodStats is the location breakdown of puffs organized by time
 * periods: today, 7days and total.
 */
public class PeriodStats {

    /**
     * Any period is null when its key is missing, and it is read only when its button is selected.
     */
    @SerializedName("today")
    private LocationBreakdown today;

    /**
     * The JSON key starts with a digit, so it maps to a different field name.
     */
    @SerializedName("7days")
    private LocationBreakdown sevenDays;

    @SerializedName("total")
    private LocationBreakdown total;


    // Getters

    public LocationBreakdown getToday() {
        return today;
    }

    public LocationBreakdown getSevenDays() {
        return sevenDays;
    }

    public LocationBreakdown getTotal() {
        return total;
    }
}
