package com.obdarix.app.history;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * LocationPoint is the gps position of one or more puffs. The model object
 * is annotated with extensions that enable plotting on the map and
 * clustering together.
 */
public class LocationPoint implements com.google.maps.android.clustering.ClusterItem {

    /** Number of puffs identified at this location. */
    @SerializedName("count")
    private int count;

    /** Longitude of this location. */
    @SerializedName("gps_long")
    private Float gpsLong;

    /** Latitude of this location. */
    @SerializedName("gps_lat")
    private Float gpsLat;

    // Getters

    public int getCount() {
        // Zero when "count" is absent from the JSON.
        return count;
    }

    /** Position of this location, or null if it has no coordinates. */
    @Override
    public LatLng getPosition() {
        // Coordinates are boxed so a missing value stays null, and a point needs both to be
        // placed; otherwise it is skipped on the map.
        if (gpsLong != null && gpsLat != null) {
            // LatLng takes latitude first, the reverse of the field order.
            return new LatLng(gpsLat, gpsLong);
        } else {
            return null;
        }
    }
}
