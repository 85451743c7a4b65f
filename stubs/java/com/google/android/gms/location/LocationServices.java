// Stand-in for play-services-location's entry point (not served). API plugs into the served
// GoogleApiClient with a client that is connected at once; the fused provider reads the system
// LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public class LocationServices {
    static Context context;
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private static final Api.zza<Client, Api.ApiOptions.NoOptions> BUILDER = new Api.zza<Client, Api.ApiOptions.NoOptions>() {
        @Override
        public Client zza(Context c, Looper looper, com.google.android.gms.common.internal.zzf settings, Api.ApiOptions.NoOptions options,
                          GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
            // FusedLocationApi reads this context, so a GoogleApiClient holding API must be built
            // before that provider is used.
            context = c.getApplicationContext();
            return new Client(looper, callbacks);
        }
    };
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API", BUILDER, new Api.zzc<Client>());

    static class Client implements Api.zzb {
        private final Looper looper;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private boolean connected;
        Client(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) { this.looper = looper; this.callbacks = callbacks; }
        /** Binds at once: reports the binding and the connection on the client's looper, as a bound service would. */
        @Override public void zza(final GoogleApiClient.zza callback) {
            // Connects with no service behind it and always succeeds, so the failure listener is
            // never called; the real client binds to Google Play services and can fail.
            connected = true;
            new Handler(looper).post(new Runnable() {
                @Override public void run() { callback.zza(new ConnectionResult(ConnectionResult.SUCCESS)); callbacks.onConnected(null); }
            });
        }
        @Override public void disconnect() { connected = false; }
        @Override public boolean isConnected() { return connected; }
        @Override public void zza(com.google.android.gms.common.internal.zzp accessor, Set<Scope> scopes) { }
        @Override public boolean zzmE() { return false; }
        @Override public boolean zznb() { return false; }
        @Override public Intent zznc() { return null; }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public IBinder zzoT() { return null; }
    }
}
