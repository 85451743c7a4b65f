/*
 * Background job that asks the service to follow a team, then reports and records the outcome.
 * execute posts a successful FollowingResultEvent, saves the following flags in FriendStore for
 * the session user, and then refreshes the team's profile with a nested TeamProfileFetchTask.
 * handleStatus posts a failed event with team id -1.
 */
package com.obdarix.app.profile;

import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.util.Logger;

public class AddFollowingRequest extends ServiceTask {

    private static final String TAG = AddFollowingRequest.class.getSimpleName();

    private final long teamId;

    public AddFollowingRequest(long teamId) {
        super(new com.path.android.jobqueue.Params(800));
        this.teamId = teamId;
    }

    @Override
    protected void execute(ObdarixService service) {
        // Any reply other than exactly "waiting" counts as added. A null reply also counts as
        // added, because equals on the literal never throws.
        boolean added = !"waiting".equals(service.addFollowing(teamId));

        de.greenrobot.event.EventBus.getDefault().post(new FollowingResultEvent(true, added, teamId));

        long userId = SessionManager.getUserId();
        new FriendStore(getApplicationContext()).setFollowing(userId, teamId, true, added);

        // A failed profile refresh is only logged, so the follow result that was already posted
        // and stored stands.
        try {
            TeamProfileFetchTask task = new TeamProfileFetchTask(teamId);
            task.execute(service);
        } catch (Throwable e) {
            Logger.errorWithThrowable(TAG, "Couldn't update following or followers", e);
        }
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new FollowingResultEvent(false, false, -1));
    }

}
