package com.obdarix.app.history;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * LocationBreakdown is the count of puffs for each location identified
 * for a given period of time.
 */
public class LocationBreakdown {

    /** Percentage of puffs where the user geolocated his puffs. */
    @SerializedName("percentage")
    private float percentage;

    /** List of locations with count of puffs. */
    @SerializedName("data")
    private List<LocationPoint> data;

    // Getters

    public float getPercentage() {
        // Zero makes the map show its no-data message instead of any points.
        return percentage;
    }

    public List<LocationPoint> getData() {
        // Null when the JSON has no "data" field.
        return data;
    }
}
