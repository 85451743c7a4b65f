package com.obdarix.app;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's Google Play services: Robolectric's device has no Play services app, so the host
 * answers the served library's availability check as a device that has them would
 * (robolectric.properties registers this shadow). GooglePlayServicesUtil and GoogleApiClient's
 * connection both ask zze, GooglePlayServicesUtil's obfuscated base class.
 */
@Implements(className = "com.google.android.gms.common.zze", isInAndroidSdk = false)
public class HostPlayServices {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
