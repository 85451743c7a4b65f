/*
 * Background job that fetches this week's data and the average week in two calls, then merges the
 * average into the current week's object. It sorts the days newest first using DayStats date
 * order, saves the result to HistoryCache and posts WeekUpdatedEvent. A failure status posts
 * WeekFailedEvent with the fixed no-update message instead.
 */
package com.obdarix.app.history;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.util.DateUtils2;

import java.util.Collections;

public class WeekTask extends ServiceTask {

    public WeekTask() {
        super(new com.path.android.jobqueue.Params(890));
    }

    @Override
    protected void execute(ObdarixService service) {
        final String today = DateUtils2.dateFormat.print(new org.joda.time.LocalDate());
        final WeeksData week = service.getThisWeek(today);

        final WeeksData averageWeek = service.getAverageWeek();
        week.setAverageWeek(averageWeek.getAverageWeek());

        // Only the current week's days are reordered; the average week keeps the order it arrived
        // in.
        Collections.sort(week.getWeek().getDays(), Collections.reverseOrder());
        HistoryCache cache = new HistoryCache(getApplicationContext());
        cache.saveWeeks(week);

        de.greenrobot.event.EventBus.getDefault().post(new WeekUpdatedEvent());
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new WeekFailedEvent(getErrorMessage(status)));
    }

    @Override
    protected String getErrorMessage(int status) {
        return ObdarixApp.getInstance().getString(R.string.error_no_update);
    }
}
