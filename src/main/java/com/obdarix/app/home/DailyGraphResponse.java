/*
 * Gson mapping of one day's puff summary; the two getters turn the "first" and "last" strings into
 * date-times.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;
import com.obdarix.app.util.DateUtils2;

/**
 * Response object for daily data graph requests.
 */
class DailyGraphResponse {

    @SerializedName("graph_data")
    int[] graphData;

    @SerializedName("nicotine")
    float nicotine;

    @SerializedName("nb_puffs")
    int puffCount;

    @SerializedName("first")
    String firstDate;

    @SerializedName("last")
    String lastDate;

    /**
     * withOffsetParsed keeps the offset written in the string instead of converting to the default
     * zone; a missing field gives null.
     */
    public org.joda.time.DateTime getFirstDateTime() {
        if (firstDate == null) return null;
        return DateUtils2.isoDateTimeFormat.withOffsetParsed().parseDateTime(firstDate);
    }

    public org.joda.time.DateTime getLastDateTime() {
        if (lastDate == null) return null;
        return DateUtils2.isoDateTimeFormat.withOffsetParsed().parseDateTime(lastDate);
    }

}
