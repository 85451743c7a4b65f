/*
 * Loads cached trends from HistoryCache on a background thread. On TrendsUpdatedEvent it marks its
 * content as changed, so the cache is read again and the new trends are delivered.
 */
package com.obdarix.app.history;

import android.content.Context;

import com.obdarix.app.data.BusAwareLoader;

class TrendsLoader extends BusAwareLoader {

    private final HistoryCache cache;

    public TrendsLoader(Context context) {
        super(context);
        this.cache = new HistoryCache(getContext());
    }

    public PeriodSummaries loadTrends() {
        return cache.loadTrends();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(TrendsUpdatedEvent event) {
        onContentChanged();
    }

    @Override
    public Object loadInBackground() {
        return loadTrends();
    }
}
