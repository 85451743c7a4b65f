/*
 * Stops the quit program on the service as of today, using the signed-in user from SessionManager,
 * then calls GoalStore.deleteForUser for that user and posts a successful StopProgramResult. A
 * RetrofitError with status 902 triggers a goal refetch before the error is rethrown; handleStatus
 * posts a failed result with the status message.
 */
package com.obdarix.app.goals;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.util.DateUtils2;

import retrofit.RetrofitError;

public class StopProgramTask extends ServiceTask {

    public StopProgramTask() {
        super(new com.path.android.jobqueue.Params(930));
    }

    @Override
    protected void execute(ObdarixService service) {
        long userId = SessionManager.getUserId();
        try {
            // Today is formatted with DateUtils2.dateFormat from a LocalDate in the device's
            // default time zone.
            String day = DateUtils2.dateFormat.print(new org.joda.time.LocalDate());
            service.stopProgram(day);
            new GoalStore(ObdarixApp.getInstance()).deleteForUser(userId);
            de.greenrobot.event.EventBus.getDefault().post(new StopProgramResult(true, null));
        } catch (RetrofitError e) {
            if (e.getResponse() != null) {
                int status = e.getResponse().getStatus();
                if (status == 902) {
                    FetchGoalsTask.fetchGoals(service, userId);
                }
            }
            throw e;
        }
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new StopProgramResult(false, getErrorMessage(status)));
    }
}
