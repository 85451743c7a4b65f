/*
 * Background job that sends a new puff or nicotine limit to the server, stores the returned goal
 * locally and posts a GoalSaveResult. On a server error with status 903 or 904, it refreshes the
 * local goal through FetchGoalsTask.fetchGoals before rethrowing. handleStatus posts the failed
 * result.
 */
package com.obdarix.app.goals;

import com.google.gson.JsonObject;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.util.DateUtils2;

import org.joda.time.LocalDate;
import retrofit.RetrofitError;

public class SaveGoalTask extends ServiceTask {

    private final GoalTarget target;
    private final String note;

    public SaveGoalTask(GoalTarget target, String note) {
        super(new com.path.android.jobqueue.Params(930));
        // Only limit types are accepted; a REAL_CIGS target throws IllegalArgumentException naming
        // the type.
        if (target.getType() != GoalType.NICOTINE && target.getType() != GoalType.NUM_PUFFS) {
            throw new IllegalArgumentException(target.getType().toString());
        }
        this.target = target;
        this.note = note;
    }

    @Override
    protected void execute(ObdarixService service) {
        long userId = SessionManager.getUserId();
        // Exactly one of the two amounts is non-null. NUM_PUFFS 40.0 sends numPuffs 40 and
        // nicotine null, while NICOTINE 2.5 sends nicotine 2.5 and numPuffs null.
        Integer numPuffs = (target.getType() == GoalType.NUM_PUFFS) ? (int) target.getValue() : null;
        Float nicotine = (target.getType() != GoalType.NUM_PUFFS) ? target.getValue() : null;
        try {
            JsonObject jsonObject = service.addLimit(
                    DateUtils2.dateFormat.print(new LocalDate()),
                    numPuffs, nicotine,
                    DateUtils2.zoneFormat.print(new org.joda.time.DateTime()),
                    note, target.toQuery(), 1f);
            // The server's limit_id becomes the stored goal's id.
            long limitId = jsonObject.getAsJsonPrimitive("limit_id").getAsLong();
            Goal goal = new Goal(limitId, userId, target);
            new GoalStore(ObdarixApp.getInstance()).save(goal);
            de.greenrobot.event.EventBus.getDefault().post(new GoalSaveResult(true, null));
        } catch (RetrofitError e) {
            if (e.getResponse() != null) {
                int status = e.getResponse().getStatus();
                if (status == 903 || status == 904) {
                    // resync the stored goal with the server
                    FetchGoalsTask.fetchGoals(service, userId);
                }
            }
            // The original error is rethrown after any resync.
            throw e;
        }
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new GoalSaveResult(false, getErrorMessage(status)));
    }

}
