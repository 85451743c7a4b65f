/*
 * Background job that downloads the user's goals and turns the server's current program or current
 * limit into one Goal. It mirrors that goal into the local goals table and posts a GoalLoadResult
 * on the default EventBus. execute reports success with the goal, which may be null, and
 * handleStatus reports failure with a message derived from the status. The static fetchGoals is
 * also called by the save tasks to resynchronize local storage with the server.
 */
package com.obdarix.app.goals;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.util.DateUtils2;
import com.obdarix.app.util.Logger;

import org.joda.time.LocalDate;

import java.util.List;

public class FetchGoalsTask extends ServiceTask {

    private static final String TAG = FetchGoalsTask.class.getSimpleName();

    public FetchGoalsTask() {
        super(new com.path.android.jobqueue.Params(930));
    }

    @Override
    protected void execute(ObdarixService service) {
        Goal goal = fetchGoals(service, SessionManager.getUserId());
        de.greenrobot.event.EventBus.getDefault().post(new GoalLoadResult(true, null, goal));
    }

    @Override
    protected void handleStatus(int status) {
        // The goal is null on failure, so subscribers must check isSuccess before reading it.
        de.greenrobot.event.EventBus.getDefault().post(new GoalLoadResult(false, getErrorMessage(status), null));
    }

    /**
     * Fetches the goals from the server and stores the current one locally.
     *
     * @param service    the service instance
     * @param userId     the user id
     * @return the goal, or null if there is none
     */
    public static Goal fetchGoals(ObdarixService service, long userId) {
        GoalsResponse response = service.getAllGoals();
        ProgramEntry currentProgram = response.programs.current;
        LimitData currentLimit = response.limits.current;
        List<ProgramEntry> jsonPrograms = response.programs.list;

        Goal goal = null;

        // A current program takes precedence over a current limit; if both are present, only the
        // program is stored.
        if (currentProgram != null) {
            goal = createProgramGoal(userId, currentProgram, jsonPrograms);
        } else if (currentLimit != null) {
            goal = createLimitGoal(userId, currentLimit);
        }

        // When there is no usable goal, either because none was returned or because one could not
        // be built, every stored row for the user is cleared so no stale goal remains.
        if (goal == null) {
            new GoalStore(ObdarixApp.getInstance()).deleteForUser(userId);
        }

        return goal;
    }

    public static Goal createLimitGoal(long userId, LimitData data) {
        final GoalTarget target;
        // Traced cases: numPuffs 5 gives NUM_PUFFS 5; numPuffs 0 with nicotine null or 0 gives
        // NUM_PUFFS 0; numPuffs 0 with nicotine 3 gives NICOTINE 3; numPuffs null with nicotine 0
        // gives NICOTINE 0; both null or negative gives null and nothing is saved.
        if (data.numPuffs != null && (data.numPuffs > 0f
                || (data.numPuffs == 0f && (data.nicotine == null || data.nicotine <= 0f)))) {
            target = new GoalTarget(GoalType.NUM_PUFFS, data.numPuffs);
        } else if (data.nicotine != null && data.nicotine >= 0f) {
            target = new GoalTarget(GoalType.NICOTINE, data.nicotine);
        } else {
            return null;
        }
        Goal goal = new Goal(data.id, userId, target);
        new GoalStore(ObdarixApp.getInstance()).save(goal);
        return goal;
    }

    public static Goal createProgramGoal(long userId, ProgramEntry current, List<ProgramEntry> entries) {
        Goal goal = null;
        LocalDate endDate = computeEndDate(entries);
        // Without any parseable date in the list there is no end date, so no goal is built and
        // fetchGoals then deletes the user's rows.
        if (endDate != null) {
            GoalTarget target = new GoalTarget(GoalType.REAL_CIGS, current.limit);
            goal = new Goal(current.id, userId, target, endDate);
            new GoalStore(ObdarixApp.getInstance()).saveProgram(goal, entries);
        }
        return goal;
    }

    private static LocalDate computeEndDate(List<ProgramEntry> entries) {
        LocalDate maxDate = null;
        for (ProgramEntry data : entries) {
            if (data.date != null) {
                try {
                    LocalDate date = DateUtils2.parseDate(data.date);
                    if (maxDate == null || date.isAfter(maxDate)) {
                        maxDate = date;
                    }
                } catch (IllegalArgumentException e) {
                    Logger.error(TAG, "can't parse date from program list");
                }
            }
        }
        // The end date is one day past the latest parseable entry date, so a latest entry on day N
        // gives day N plus one. Null or unparseable dates are skipped, and an empty list yields
        // null.
        return (maxDate == null) ? null : maxDate.plusDays(1);
    }

}
