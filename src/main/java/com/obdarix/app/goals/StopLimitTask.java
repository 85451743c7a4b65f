/*
 * Stops an active limit goal on the service, identified by its creation time, then calls
 * GoalStore.deleteForUser for the goal's user and posts a successful StopLimitResult. The
 * constructor accepts only NICOTINE or NUM_PUFFS goals. On a RetrofitError with status 902 it
 * refetches goals and rethrows; handleStatus posts a failed result.
 */
package com.obdarix.app.goals;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

import retrofit.RetrofitError;

public class StopLimitTask extends ServiceTask {

    private final Goal goal;

    public StopLimitTask(Goal goal) {
        super(new com.path.android.jobqueue.Params(930));
        if (goal.getType() != GoalType.NICOTINE && goal.getType() != GoalType.NUM_PUFFS) {
            throw new IllegalArgumentException(goal.getType().toString());
        }
        this.goal = goal;
    }

    @Override
    protected void execute(ObdarixService service) {
        try {
            service.stopLimit(goal.getCreatedAt());
            // Local goals are removed only after the service call returns without throwing.
            new GoalStore(ObdarixApp.getInstance()).deleteForUser(goal.getUserId());
            de.greenrobot.event.EventBus.getDefault().post(new StopLimitResult(true, null));
        } catch (RetrofitError e) {
            // The refetch runs before the rethrow, so local goals are reloaded from the server
            // even though execute fails.
            if (e.getResponse() != null && e.getResponse().getStatus() == 902) {
                FetchGoalsTask.fetchGoals(service, goal.getUserId());
            }
            throw e;
        }
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new StopLimitResult(false, getErrorMessage(status)));
    }
}
