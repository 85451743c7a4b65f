// Stand-in for play-services-location's LocationRequest (not served): the wanted update rate.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Priority, like the fastest interval below, is ignored in this stub.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
