/*
 * Loader for the event feed: it reads the cached events from FeedCache in the background, and it
 * also pushes fresh data to the UI when a successful FeedResult with a count of 0 arrives on the
 * bus.
 */
package com.obdarix.app.home;

import android.content.Context;

import com.obdarix.app.data.BusAwareLoader;

import java.util.List;

class EventsLoader extends BusAwareLoader<List<Event>> {

    /**
     * Field initialisers run after super(context), so getContext already returns the loader's
     * context here.
     */
    private final FeedCache store = new FeedCache(getContext());

    public EventsLoader(Context context) {
        super(context);
    }

    @Override
    public List<Event> loadInBackground() {
        return loadEvents();
    }

    /**
     * Loads the stored events.
     */
    public List<Event> loadEvents() {
        return store.load();
    }

    public void onEventMainThread(FeedResult result) {
        // Only successful results with a count of 0 are delivered here; HomeFragment appends
        // results with a positive count itself.
        if (result.isSuccess() && result.getCount() == 0) {
            deliverResult(result.getData());
        }
    }
}
