/*
 * Background job that downloads the current user's followers, replaces the locally stored
 * followers for userId with them, and posts a FollowersSyncEvent. On failure handleStatus posts a
 * failed event carrying a generic "no update" message.
 */
package com.obdarix.app.profile;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

import java.util.List;

public class FollowersSyncTask extends ServiceTask {
    private final long userId;

    public FollowersSyncTask(long userId) {
        super(new com.path.android.jobqueue.Params(800));
        this.userId = userId;
    }

    @Override
    protected void execute(ObdarixService s) {
        List<Follower> followers = s.getFollowers();
        // The stored followers for this user are replaced wholesale by the server list, not
        // merged.
        new FriendStore(getApplicationContext()).replaceFollowers(userId, followers);
        de.greenrobot.event.EventBus.getDefault().post(new FollowersSyncEvent(true, null));
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new FollowersSyncEvent(false, getErrorMessage(status)));
    }

    @Override
    protected String getErrorMessage(int status) {
        // The status code is ignored; every failure yields the same message.
        return ObdarixApp.getInstance().getString(R.string.error_no_update);
    }
}
