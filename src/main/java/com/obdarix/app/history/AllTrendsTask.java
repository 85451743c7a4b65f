/*
 * Background job that fetches week, month and year trends for today in one call and sorts each
 * period's data into reverse natural order. It stores the whole result in HistoryCache and then
 * posts TrendsUpdatedEvent, which makes TrendsLoader read the cache again. On a failure status it
 * posts AllTrendsFailedEvent instead.
 */
package com.obdarix.app.history;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.util.DateUtils2;

import java.util.Collections;

@SuppressWarnings("UnusedDeclaration")
public class AllTrendsTask extends ServiceTask
{

    public AllTrendsTask() {
        super(new com.path.android.jobqueue.Params(890));
    }

    @Override
    protected void execute(ObdarixService service) {
        final String today = DateUtils2.dateFormat.print(new org.joda.time.LocalDate());

        final PeriodSummaries trends = service.getTrends(0, 0, 0, today);

        PeriodSummary result;

        result = trends.getWeek();
        // Each period is sorted in place before saving, so the cached JSON already holds the
        // reversed order and loaders need not sort it again.
        Collections.sort(result.getData(), Collections.reverseOrder());

        result = trends.getMonth();
        Collections.sort(result.getData(), Collections.reverseOrder());

        result = trends.getYear();
        Collections.sort(result.getData(), Collections.reverseOrder());

        HistoryCache cache = new HistoryCache(getApplicationContext());
        cache.saveTrends(trends);

        de.greenrobot.event.EventBus.getDefault().post(new TrendsUpdatedEvent());
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new AllTrendsFailedEvent(getErrorMessage(status)));
    }

    @Override
    protected String getErrorMessage(int status) {
        // Every status maps to the same no-update message.
        return ObdarixApp.getInstance().getString(R.string.error_no_update);
    }
}
