/*
 * Background job that downloads the team profiles the user follows, replaces the stored ones for
 * userId, and posts a FollowingSyncEvent. On failure handleStatus posts a failed event with a
 * generic "no update" message.
 */
package com.obdarix.app.profile;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

import java.util.List;

public class FollowingSyncTask extends ServiceTask {
    private final long userId;

    public FollowingSyncTask(long userId) {
        super(new com.path.android.jobqueue.Params(800));
        this.userId = userId;
    }

    @Override
    protected void execute(ObdarixService s) {
        List<TeamProfile> following = s.getFollowing();
        // Replaces, not merges, the stored following list for this user.
        new FriendStore(getApplicationContext()).replaceTeamProfiles(userId, following);
        de.greenrobot.event.EventBus.getDefault().post(new FollowingSyncEvent(true, null));
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new FollowingSyncEvent(false, getErrorMessage(status)));
    }

    @Override
    protected String getErrorMessage(int status) {
        // Status is ignored, so every failure shows one fixed message.
        return ObdarixApp.getInstance().getString(R.string.error_no_update);
    }
}
