/*
 * Loader that returns the cached location stats from HistoryCache on a background thread. It calls
 * onContentChanged whenever a ContentChangedEvent arrives on the bus.
 */
package com.obdarix.app.history;

import android.content.Context;

import com.obdarix.app.data.BusAwareLoader;

class StatsLoader extends BusAwareLoader {

    /**
     * Field initializers run after super(context), so getContext() is already set here.
     */
    private final HistoryCache repository = new HistoryCache(getContext());

    public StatsLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return getStats();
    }

    public PeriodStats getStats() {
        return repository.loadLocations();
    }

    // Bus observable

    public void onEventMainThread(ContentChangedEvent event) {
        onContentChanged();
    }

}
