/*
 * Keeps the first feed page as a JSON string in a SharedPreferences file named from the current
 * user's prefs name plus "feed", so each user has a separate cache. save serializes the list with
 * the shared API Gson and load reads it back with the same instance.
 */
package com.obdarix.app.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.util.Logger;

import java.lang.reflect.Type;
import java.util.List;

public class FeedCache {

    private static final String TAG = FeedCache.class.getSimpleName();

    private final SharedPreferences prefs;

    public FeedCache(final Context context) {
        prefs = context.getSharedPreferences(SessionManager.getUserPrefsName() + "feed",
                Context.MODE_PRIVATE);
    }

    public void save(final List<Event> data) {
        prefs.edit().putString("feed_schema_3",
                ObdarixApi.gson.toJson(data)).apply();
    }

    /**
     * Returns null both when nothing was saved and when the stored JSON cannot be parsed as a list
     * of Event; the parse error is logged, not rethrown.
     */
    public List<Event> load() {
        String json = prefs.getString("feed_schema_3", null);
        if (json != null) {
            try {
                // The TypeToken keeps the List<Event> element type that erasure would otherwise
                // drop.
                Type type = new TypeToken<List<Event>>() {}.getType();
                return ObdarixApi.gson.fromJson(json, type);
            } catch (JsonParseException e) {
                Logger.errorWithThrowable(TAG, "json", e);
            }
        }
        return null;
    }
}
