/*
 * Background job that removes a follower through ObdarixService. It posts
 * FollowerChangedEvent(true, follower) and then clears that follower in the local FriendStore.
 * handleStatus posts the event with false and a null follower.
 */
package com.obdarix.app.profile;

import de.greenrobot.event.EventBus;
import com.path.android.jobqueue.Params;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;

public class UnfollowFollowerTask extends ServiceTask {
    private final Follower follower;

    UnfollowFollowerTask(Follower follower) {
        // Params(800) is the job's queue priority.
        super(new Params(800));
        this.follower = follower;
    }

    @Override
    protected void execute(ObdarixService service) {
        service.removeFollower(follower.getUserId());
        // The event goes out before FriendStore is cleared.
        EventBus.getDefault().post(new FollowerChangedEvent(true, follower));

        FriendStore store = new FriendStore(getApplicationContext());
        store.clearFollower(SessionManager.getUserId(), follower.getUserId());
    }

    @Override
    protected void handleStatus(int status) {
        EventBus.getDefault().post(new FollowerChangedEvent(false, null));
    }
}
