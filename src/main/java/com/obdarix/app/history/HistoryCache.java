/*
 * Persists server data for the history screens as JSON in one SharedPreferences file, with one key
 * each for trends, weeks and locations. Tasks call the save methods after a fetch and loaders call
 * the load methods in the background, so this cache is the handoff between network jobs and the
 * UI. Each load returns null when nothing is stored or when the stored JSON cannot be parsed.
 */
package com.obdarix.app.history;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonParseException;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.util.Logger;

public class HistoryCache {

    private static final String TAG = HistoryCache.class.getSimpleName();

    private final SharedPreferences prefs;

    public HistoryCache(Context context) {
        // The file name is SessionManager's user preferences name plus "history", so this cache is
        // a separate file from that preferences file.
        String name = SessionManager.getUserPrefsName() + "history";
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void saveTrends(PeriodSummaries trends) {
        String json = ObdarixApi.gson.toJson(trends);
        // apply() writes to disk asynchronously, but it updates the in-memory map at once, so a
        // load straight after a save sees the new value.
        prefs.edit().putString("trends", json).apply();
    }

    public void saveWeeks(WeeksData weeks) {
        String json = ObdarixApi.gson.toJson(weeks);
        prefs.edit().putString("weeks", json).apply();
    }

    public void saveLocations(PeriodStats locations) {
        String json = ObdarixApi.gson.toJson(locations);
        prefs.edit().putString("locations", json).apply();
    }

    public PeriodSummaries loadTrends() {
        String json = prefs.getString("trends", null);
        if (json != null) {
            try {
                return ObdarixApi.gson.fromJson(json, PeriodSummaries.class);
            } catch (JsonParseException e) {
                Logger.errorWithThrowable(TAG, "json", e);
            }
        }
        return null;
    }

    public WeeksData loadWeeks() {

        String json = prefs.getString("weeks", null);
        if (json != null) {
            try {
                return ObdarixApi.gson.fromJson(json, WeeksData.class);
            } catch (JsonParseException e) {
                Logger.errorWithThrowable(TAG, "json", e);
            }
        }
        return null;
    }

    public PeriodStats loadLocations() {
        String json = prefs.getString("locations", null);
        if (json != null) {
            try {
                return ObdarixApi.gson.fromJson(json, PeriodStats.class);
            } catch (JsonParseException e) {
                Logger.errorWithThrowable(TAG, "json", e);
            }
        }
        return null;
    }
}
