/*
 * Background job that creates a program on the server and then refreshes local goals with
 * FetchGoalsTask.fetchGoals. It then posts a ProgramSaveResult and, 1500 ms later, a
 * ProgramSavedEvent. Server errors with status 903 or 904 trigger the same refresh before the
 * error is rethrown, and handleStatus posts the failed result.
 */
package com.obdarix.app.goals;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.DateUtils2;

import org.joda.time.LocalDate;
import retrofit.RetrofitError;

public class SaveProgramTask extends ServiceTask {

    private final LocalDate startDate;
    private final int limit;
    private final String name;
    private final String[] days;
    private final String[] times;

    public SaveProgramTask(LocalDate startDate, int limit, String name, String[] days, String[] times) {
        super(new com.path.android.jobqueue.Params(930));
        this.startDate = startDate;
        this.limit = limit;
        this.name = name;
        this.days = days;
        this.times = times;
    }

    @Override
    protected void execute(ObdarixService service) {
        long userId = SessionManager.getUserId();
        try {
            Gson gson = new Gson();
            // days and times are sent as JSON arrays, so days holding mon and tue goes out as
            // ["mon","tue"].
            service.addProgram(
                    DateUtils2.dateFormat.print(new LocalDate()),
                    DateUtils2.dateFormat.print(startDate),
                    limit, name, 1.0F,
                    gson.toJson(days), gson.toJson(times),
                    AppUtils.getVersionName(ObdarixApp.getInstance()));
            // The local table is refreshed before the success event, so listeners reading the
            // store already see the new program.
            FetchGoalsTask.fetchGoals(service, userId);
            de.greenrobot.event.EventBus.getDefault().post(new ProgramSaveResult(true, null));
            // Blocks this job thread for 1.5 seconds between the two events.
            SystemClock.sleep(1500);
            de.greenrobot.event.EventBus.getDefault().post(new ProgramSavedEvent());
        } catch (RetrofitError e) {
            if (e.getResponse() != null) {
                int status = e.getResponse().getStatus();
                if (status == 903 || status == 904) {
                    // resync the stored goal with the server
                    FetchGoalsTask.fetchGoals(service, userId);
                }
            }
            // The error is rethrown after any resync so the failure still propagates.
            throw e;
        }
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new ProgramSaveResult(false, getErrorMessage(status)));
    }

}
