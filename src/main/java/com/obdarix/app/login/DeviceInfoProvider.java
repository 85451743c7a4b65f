/*
 * Collects device and app facts into a DeviceInfo and into its JSON form. The terminal address
 * comes from the Bluetooth adapter first. If that gives nothing, it comes from the "terminal" key
 * that saveTerminalAddress writes to the private "Obdarix" preferences, and failing both it is
 * "unknown". getDeviceInfoJson builds the DeviceInfo, serialises it with the shared Gson instance
 * and parses the text back into a JSONObject.
 */
package com.obdarix.app.login;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.util.AppUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoProvider {
    private final Context context;

    public DeviceInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * Never returns null, because each missing source falls through to the next one.
     */
    public String getTerminalAddress() {
        BluetoothAdapter adapter = getBluetoothAdapter();

        return resolveTerminalAddress(adapter);
    }

    // Falls back to the stored address, then to "unknown"
    private String resolveTerminalAddress(BluetoothAdapter adapter) {
        // A missing Bluetooth service or adapter gives null here, so the stored address is used
        // instead.
        String address = adapter != null ? adapter.getAddress() : null;

        if (address == null) {

            address = context.getSharedPreferences("Obdarix", Context.MODE_PRIVATE)
                    .getString("terminal", null);
        }

        if (address == null) {
            address = "unknown";
        }

        return address;
    }

    /**
     * Rejecting null means the stored fallback never holds null, so resolveTerminalAddress can
     * test for null as "not stored".
     */
    public void saveTerminalAddress(String address) {
        if (address == null) {
            throw new NullPointerException("address is null");
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getTerminalAddress already sees the new value.
        context.getSharedPreferences("Obdarix", Context.MODE_PRIVATE)
                .edit()
                .putString("terminal", address)
                .apply();
    }

    private BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager)
                context.getSystemService(Context.BLUETOOTH_SERVICE);

        // Returns null when the system offers no Bluetooth service.
        return manager != null ? manager.getAdapter() : null;
    }

    public DeviceInfo buildDeviceInfo() {

        String osVersion = getOsVersion();
        String appVersion = getAppVersion();
        int appBuild = getAppBuild();

        // The manufacturer is upper-cased with a fixed locale, so the result does not change with
        // the user's language. For example, "samsung" and model "SM-G930F" give "SAMSUNG
        // SM-G930F".
        String terminalType =
                Build.MANUFACTURER.toUpperCase(Locale.US) + " " + Build.MODEL;
        // Longer strings keep only their first 32 characters; a 40-character name loses its last
        // 8.
        if (terminalType.length() > 32) {
            terminalType = terminalType.substring(0, 32);
        }

        String androidId = getAndroidId();

        // The unique id is the terminal address, so it becomes "unknown" when neither the adapter
        // nor the preferences have an address.
        String uniqueId = getTerminalAddress();

        return new DeviceInfo(osVersion, appVersion, appBuild, terminalType, androidId, uniqueId);
    }

    public String getAndroidId() {

        ContentResolver resolver = context.getContentResolver();
        return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getAppVersion() {
        return AppUtils.getVersionName(context);
    }

    public int getAppBuild() {
        return AppUtils.getVersionCode(context);
    }

    public JSONObject getDeviceInfoJson() {

        DeviceInfo info = buildDeviceInfo();

        try {
            String deviceInfoStr = ObdarixApi.gson.toJson(info);
            // Gson produces text, which org.json must parse back. The JSONException is wrapped as
            // unchecked, so callers do not have to catch it.
            return new JSONObject(deviceInfoStr);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
