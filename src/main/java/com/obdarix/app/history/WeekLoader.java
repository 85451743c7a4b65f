/*
 * Reads the cached WeeksData from HistoryCache in the background for TrendsDetailsFragment. On
 * WeekUpdatedEvent it marks its content as changed, so the newly saved cache is read again.
 */
package com.obdarix.app.history;

import android.content.Context;

import com.obdarix.app.data.BusAwareLoader;

class WeekLoader extends BusAwareLoader
{
    private final HistoryCache historyCache;

    public WeekLoader(Context context)
    {
        super(context);
        this.historyCache = new HistoryCache(getContext());
    }

    public WeeksData loadWeek()
    {
        return historyCache.loadWeeks();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(WeekUpdatedEvent event)
    {
        onContentChanged();
    }

    @Override
    public Object loadInBackground()
    {
        return loadWeek();
    }
}
