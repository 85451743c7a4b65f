/*
 * Sets the end date of the quit program on the service, sending today's date with it, then
 * refetches the user's goals and posts a successful ActionResult. On a RetrofitError with status
 * 902 it refetches the goals and rethrows; handleStatus posts a failed ActionResult with the
 * status message.
 */
package com.obdarix.app.goals;

import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.util.DateUtils2;

import retrofit.RetrofitError;

public class EditProgramTask extends ServiceTask {

    private final org.joda.time.LocalDate program;

    public EditProgramTask(org.joda.time.LocalDate program) {
        super(new com.path.android.jobqueue.Params(930));
        this.program = program;
    }

    @Override
    protected void execute(ObdarixService service) {
        long userId = SessionManager.getUserId();
        try {
            // Both dates go through the same DateUtils2.dateFormat; today comes from a Joda
            // LocalDate in the device's default time zone.
            String day = DateUtils2.dateFormat.print(new org.joda.time.LocalDate());
            String end = DateUtils2.dateFormat.print(program);
            service.editProgram(day, end);
            FetchGoalsTask.fetchGoals(service, userId);
            de.greenrobot.event.EventBus.getDefault().post(new ActionResult(true, null));
        } catch (RetrofitError e) {
            // Only status 902 triggers a refetch here, while EditLimitTask also refetches on 903.
            if (e.getResponse() != null && e.getResponse().getStatus() == 902) {
                FetchGoalsTask.fetchGoals(service, userId);
            }
            throw e;
        }
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new ActionResult(false, getErrorMessage(status)));
    }
}
