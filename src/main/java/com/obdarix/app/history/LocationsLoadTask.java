package com.obdarix.app.history;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.util.DateUtils2;

/**
 * Fetches today's location stats, caches them and signals the change. Every failure gives a
 * LocationsFailedEvent.
 */
public class LocationsLoadTask extends ServiceTask {

    public LocationsLoadTask() {
        super(new com.d.a.a.h_2(890));
    }

    @Override
    protected void execute(ObdarixService service) {
        // Today's date, formatted by DateUtils2.dateFormat, is the request parameter.
        final String today = DateUtils2.dateFormat.a(new g.a.a.u());
        final PeriodStats locations = service.getLocations(today);

        HistoryCache cache = new HistoryCache(getContext());
        cache.saveLocations(locations);

        c.a.a.c_2.a().c(new ContentChangedEvent());
    }

    @Override
    protected void handleStatus(int status) {
        c.a.a.c_2.a().c(new LocationsFailedEvent(getErrorMessage(status)));
    }

    @Override
    protected String getErrorMessage(int status) {
        // The status is ignored, so every failure shows the same message.
        return ObdarixApp.getInstance().getString(R.string.error_no_update);
    }
}
