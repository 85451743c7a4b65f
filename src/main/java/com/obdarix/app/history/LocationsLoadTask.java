/*
 * Background job that fetches location statistics for today and stores them in HistoryCache under
 * the locations key. It then posts ContentChangedEvent so listeners can reload from the cache. A
 * failure status instead posts LocationsFailedEvent with the fixed no-update message.
 */
package com.obdarix.app.history;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.util.DateUtils2;

public class LocationsLoadTask extends ServiceTask {

    public LocationsLoadTask() {
        super(new com.path.android.jobqueue.Params(890));
    }

    @Override
    protected void execute(ObdarixService service) {
        // Today is the device's local date, formatted with DateUtils2's shared date format.
        final String today = DateUtils2.dateFormat.print(new org.joda.time.LocalDate());
        final PeriodStats locations = service.getLocations(today);

        HistoryCache cache = new HistoryCache(getApplicationContext());
        cache.saveLocations(locations);

        de.greenrobot.event.EventBus.getDefault().post(new ContentChangedEvent());
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new LocationsFailedEvent(getErrorMessage(status)));
    }

    @Override
    protected String getErrorMessage(int status) {
        return ObdarixApp.getInstance().getString(R.string.error_no_update);
    }
}
