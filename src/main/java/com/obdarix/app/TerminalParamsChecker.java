/*
 * Keeps the last seen Android id, OS version and app build in the "terminal_params" preferences
 * and compares each new value from DeviceInfoProvider against them. A changed OS version or build
 * is stored and queues a TerminalUpdateRequest on the app's job manager. isAndroidIdUnchanged only
 * reports and stores the id.
 */
package com.obdarix.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdarix.app.login.DeviceInfoProvider;

public class TerminalParamsChecker {

    private final Context context;
    private final DeviceInfoProvider loginSession;
    private final SharedPreferences prefs;

    public TerminalParamsChecker(Context context, DeviceInfoProvider loginSession) {
        this.context = context;
        this.loginSession = loginSession;
        this.prefs = context.getSharedPreferences("terminal_params", Context.MODE_PRIVATE);
    }

    public boolean isAndroidIdUnchanged() {
        String androidId = loginSession.getAndroidId();
        // The current id serves as the default, so with nothing stored the comparison succeeds,
        // and a null id also counts as unchanged. For example, if "a1" is stored and the current
        // id is "b2", the call returns false and stores "b2"; the next call with "b2" returns
        // true.
        String prefAndroidId = prefs.getString("last_android_id", androidId);
        boolean unchanged = androidId == null || androidId.equals(prefAndroidId);
        if (!unchanged || !prefs.contains("last_android_id")) {
            // The id is stored on the first call and whenever it differs, so the next call
            // compares against it.
            prefs.edit().putString("last_android_id", androidId).apply();
        }
        return unchanged;
    }

    public void checkOsVersion() {
        String osVersion = loginSession.getOsVersion();
        String prefOsVersion = prefs.getString("last_os_version", null);

        int appBuild = loginSession.getAppBuild();
        int prefAppBuild = prefs.getInt("last_app_build", 0);

        // The defaults null and 0 make the first call always send an update, and a later change,
        // such as build 41 to 42, sends another. getOsVersion must return non-null, because equals
        // is called on its result.
        if (!osVersion.equals(prefOsVersion) || appBuild != prefAppBuild) {
            prefs.edit().putString("last_os_version", osVersion).putInt("last_app_build", appBuild).apply();
            sendTerminalUpdate();
        }
    }

    private void sendTerminalUpdate() {
        // Requires the application context to be ObdarixApp; otherwise this cast throws.
        com.path.android.jobqueue.JobManager session = ((ObdarixApp) context.getApplicationContext()).getJobManager();
        session.addJobInBackground(new TerminalUpdateRequest());
    }
}
