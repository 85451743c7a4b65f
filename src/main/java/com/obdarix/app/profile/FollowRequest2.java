/*
 * Background job that sends a follow or unfollow for one user to the service, posts a successful
 * SyncResultEvent, then clears the matching local friend-store entry keyed by the session user and
 * the target. When the job's failure handling runs, it posts a failed SyncResultEvent instead.
 */
package com.obdarix.app.profile;

import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;

public class FollowRequest2 extends ServiceTask {

    private final long userId;
    private final boolean follow;


    protected FollowRequest2(long userId, boolean follow) {
        super(new com.path.android.jobqueue.Params(800));
        this.userId = userId;
        this.follow = follow;
    }

    @Override
    protected void execute(ObdarixService service) {
        service.addFollower(userId, follow);
        de.greenrobot.event.EventBus.getDefault().post(new SyncResultEvent(true, userId));

        FriendStore store = new FriendStore(getApplicationContext());
        long ownUserId = SessionManager.getUserId();
        // A follow clears the waiting entry and an unfollow clears the follower entry for the same
        // pair of ids.
        if (follow) {
            store.clearWaiting(ownUserId, userId);
        }
        else {
            store.clearFollower(ownUserId, userId);
        }
    }

    @Override
    protected void handleStatus(int retryCount) {
        // The failure event carries -1 in place of a user id.
        de.greenrobot.event.EventBus.getDefault().post(new SyncResultEvent(false, -1));
    }

}
