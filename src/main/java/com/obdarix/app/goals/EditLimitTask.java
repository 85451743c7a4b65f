/*
 * Sends an edited limit goal to the service and stores the answer locally. The constructor accepts
 * only NICOTINE or NUM_PUFFS goals. execute sends the goal's value either as puffs or as mg,
 * builds a new Goal from the returned limit_id and saves it through GoalStore, then posts a
 * successful EditLimitResult. On a RetrofitError with status 902 or 903 it refetches the user's
 * goals before rethrowing. handleStatus posts a failed result instead.
 */
package com.obdarix.app.goals;

import com.google.gson.JsonObject;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

import retrofit.RetrofitError;

public class EditLimitTask extends ServiceTask {

    private final Goal goal;

    public EditLimitTask(Goal goal) {
        super(new com.path.android.jobqueue.Params(930));
        // Any other goal type is rejected at construction, before the task is queued.
        if (goal.getType() != GoalType.NICOTINE && goal.getType() != GoalType.NUM_PUFFS) {
            throw new IllegalArgumentException(goal.getType().toString());
        }
        this.goal = goal;
    }

    @Override
    protected void execute(ObdarixService service) {
        // Exactly one of puffs and mg is non-null: a NUM_PUFFS value of 12.7 is sent as puffs 12
        // with mg null, and a NICOTINE value of 0.8 is sent as mg 0.8 with puffs null.
        Integer puffs = goal.getType() == GoalType.NUM_PUFFS ? (int) goal.getValue() : null;
        Float mg = goal.getType() != GoalType.NUM_PUFFS ? goal.getValue() : null;
        try {
            JsonObject response = service.editLimit(goal.getCreatedAt(), puffs, mg, goal.getLabel());
            long goalId = response.getAsJsonPrimitive("limit_id").getAsLong();
            // The saved goal keeps the old user and target but takes its id from the server's
            // limit_id.
            Goal newGoal = new Goal(goalId, goal.getUserId(), goal.getTarget());
            new GoalStore(ObdarixApp.getInstance()).save(newGoal);
            de.greenrobot.event.EventBus.getDefault().post(new EditLimitResult(true, null));
        } catch (RetrofitError e) {
            if (e.getResponse() != null) {
                int status = e.getResponse().getStatus();
                if (status == 902 || status == 903) {
                    FetchGoalsTask.fetchGoals(service, goal.getUserId());
                }
            }
            // The error is rethrown after any refetch, so execute still fails for its caller.
            throw e;
        }
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new EditLimitResult(false, getErrorMessage(status)));
    }
}
