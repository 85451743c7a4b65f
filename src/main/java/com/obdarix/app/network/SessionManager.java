/*
 * Static store for the login token and user id, kept in the private "Obdarix" SharedPreferences
 * file. init must run first, since every other method reads the static prefs field. logOut clears
 * the credentials and stops location tracking, BLE, queued jobs and the Facebook login. Per-user
 * preferences live in a separate file named from the user id.
 */
package com.obdarix.app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.ble.BleManager;

/**
 * Stores the session token and user id.
 */
public class SessionManager {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("Obdarix", Context.MODE_PRIVATE);
    }

    public static void saveLogin(long userId, String token) {
        // Removing the int "user" key means getUserId's fallback no longer applies after this
        // login.
        prefs.edit()
                .putLong("user_long", userId)
                .remove("user")
                .putString("token", token)
                .apply();
    }

    public static void logOut(Context context, boolean permanent) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("token")
                .remove("user")
                .remove("user_long");
        // A non-permanent logout also drops "type" and "gCount"; a permanent one keeps them.
        if (!permanent) {
            editor
                    .remove("type")
                    .remove("gCount");
        }
        // apply writes to disk asynchronously, but the in-memory prefs change at once, so
        // isLoggedIn returns false immediately after.
        editor.apply();

        ((ObdarixApp) context.getApplicationContext()).getLocationTracker().stop();

        BleManager.getInstance(context).fullStop();

        ObdarixApp.getInstance().getJobManager().clear();

        FacebookSdk.sdkInitialize(context);
        LoginManager.getInstance().logOut();
    }

    public static String getToken() {
        return prefs.getString("token", null);
    }

    public static long getUserId() {
        // Falls back to the int key "user" when the long key is missing or below 1. For example,
        // user_long=0 with user=42 gives 42; with neither key present it gives -1.
        long userLong = prefs.getLong("user_long", -1);
        if (userLong < 1) {
            return prefs.getInt("user", -1);
        }
        return userLong;
    }

    public static boolean isLoggedIn() {
        // A null or empty token both count as logged out.
        return !TextUtils.isEmpty(prefs.getString("token", null));
    }

    public static boolean hasUser() {
        // Also requires a positive id, so saveLogin(0, token) makes this false: user_long is 0 and
        // "user" was removed, giving -1.
        return !TextUtils.isEmpty(prefs.getString("token", null))
                && getUserId() > 0;
    }

    public static SharedPreferences getUserPreferences(Context ctx) {
        return ctx.getSharedPreferences(getUserPrefsName(), Context.MODE_PRIVATE);
    }

    public static String getUserPrefsName() {
        // User id 42 gives the file name "id42"; with no stored user it is "id-1".
        return "id" + getUserId();
    }
}
