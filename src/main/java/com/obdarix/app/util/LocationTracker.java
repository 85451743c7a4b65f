/*
 * Keeps the best location fix seen while tracking is on, using the fused location provider of
 * Google Play services. start connects the client when the location preference is on and Play
 * services is available; onConnected then feeds in the last known fix and requests periodic
 * updates; every fix passes through onLocationChanged, which keeps it only if isBetterLocation
 * prefers it; stop removes updates and disconnects. getLastLocation returns the kept fix, null
 * until one arrives.
 */
package com.obdarix.app.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.obdarix.app.network.SessionManager;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {
    private static final String TAG = LocationTracker.class.getSimpleName();

    private final Context context;
    private final GoogleApiClient apiClient;
    /**
     * True from a successful start until stop, so a second start does not reconnect and a stop
     * without start does nothing.
     */
    private boolean requestingUpdates = false;
    /**
     * Set by checkServices on each start attempt; stop touches the client only when it was true.
     */
    private boolean servicesAvailable;
    private Location lastLocation;

    public LocationTracker(Context context) {
        // The application context is kept rather than the caller's context.
        this.context = context.getApplicationContext();
        apiClient = new GoogleApiClient.Builder(this.context, this, this)
                .addApi(LocationServices.API)
                .build();
    }

    public void start() {
        // The preference counts as on when it has never been set.
        if (!requestingUpdates && SessionManager.getUserPreferences(context).getBoolean("feature_location", true)
              && checkServices()) {
            apiClient.connect();
            requestingUpdates = true;
        }
    }

    public void stop() {
        if (requestingUpdates) {
            requestingUpdates = false;
            if (servicesAvailable) {
                // removeLocationUpdates is called only on a connected client; disconnect runs
                // whether or not the connection ever completed.
                if (apiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                }
                apiClient.disconnect();
            }
        }
    }

    private boolean checkServices() {
        servicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        if (!servicesAvailable)
            Logger.warning(TAG, "services not available");
        return servicesAvailable;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last known fix can be null, which onLocationChanged ignores.
        onLocationChanged(LocationServices.FusedLocationApi.getLastLocation(apiClient));

        // Balanced power, normally every four minutes, but fixes are accepted as often as every 20
        // seconds.
        LocationRequest req = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(4*60*1000L)
                .setFastestInterval(20*1000L);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, req, LocationTracker.this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.warning(TAG, "onDisconnected: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.warning(TAG, "onConnectionFailed " + result);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are dropped and the previous one is kept.
        if (location != null) {
            if (isBetterLocation(location)) {
                Logger.info(TAG, "New " + location.toString());
                lastLocation = location;
            }
        }
    }

    /** Determines whether a new location reading is better than the last one */
    private boolean isBetterLocation(Location location) {
        final int FOUR_MINUTES = 1000 * 60 * 4;

        // Decides in order: no previous fix wins; more than four minutes newer wins; more than
        // four minutes older loses; otherwise accuracy and provider decide.
        if (lastLocation == null)
            return true;

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - lastLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > FOUR_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -FOUR_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than four minutes since the current location, use the new location
        if (isSignificantlyNewer)
            return true;
            // If the new location is more than four minutes older, it is treated as worse
        else if (isSignificantlyOlder)
            return false;

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - lastLocation.getAccuracy());
        // Accuracy is a radius in meters, so a positive delta means the new fix is less accurate.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // Example: a fix two minutes newer with radius 50 against 20 gives delta 30, less but not
        // significantly less accurate, so it wins only if both came from the same provider.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), lastLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        return isMoreAccurate
                || (isNewer && !isLessAccurate)
                || (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
    }

    private static boolean isSameProvider(String p1, String p2) {
        // Two null providers count as the same.
        return p1 == null ? p2 == null : p1.equals(p2);
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
