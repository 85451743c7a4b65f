/*
 * Background job that fetches trends for a single period. It posts the chosen summary, sorted in
 * reverse natural order, as a TrendsResultEvent and does not cache it. The mode decides which
 * request parameter carries the value and which summary is posted, and any failure status posts an
 * unsuccessful event.
 */
package com.obdarix.app.history;

import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.util.DateUtils2;

import java.util.Collections;

@SuppressWarnings("UnusedDeclaration")
public class TrendsTask extends ServiceTask
{
    private final int mode;
    private final int value;

    public TrendsTask(int mode, int value) {
        super(new com.path.android.jobqueue.Params(890));
        this.mode = mode;
        this.value = value;
    }

    @Override
    protected void execute(ObdarixService service) {
        final String today = DateUtils2.dateFormat.print(new org.joda.time.LocalDate());
        int day = -1;
        int week = -1;
        int month = -1;
        // Example: mode 1 with value 5 calls getTrends(-1, 5, -1, today). A mode outside 0 to 2
        // throws AssertionError before any request is made.
        switch (mode) {
            case 0: day = value; break;
            case 1: week = value; break;
            case 2: month = value; break;
            default: throw new AssertionError();
        }
        final PeriodSummaries trends = service.getTrends(day, week, month, today);

        PeriodSummary result;
        switch (mode) {
            case 1: result = trends.getMonth(); break;
            case 2: result = trends.getYear(); break;
            default: result = trends.getWeek(); break;
        }

        Collections.sort(result.getData(), Collections.reverseOrder());
        de.greenrobot.event.EventBus.getDefault().post(new TrendsResultEvent(true, result, mode));
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new TrendsResultEvent(false, null, -1));
    }
}
