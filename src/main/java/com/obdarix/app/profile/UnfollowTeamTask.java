/*
 * Background job that stops following a team through ObdarixService. It posts
 * TeamChangedEvent(true, team) and then sets both following flags to false in the local
 * FriendStore. handleStatus posts the event with false and a null team.
 */
package com.obdarix.app.profile;

import de.greenrobot.event.EventBus;
import com.path.android.jobqueue.Params;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;

public class UnfollowTeamTask extends ServiceTask {
    private final TeamProfile team;

    UnfollowTeamTask(TeamProfile team) {
        // Params(800) is the job's queue priority.
        super(new Params(800));
        this.team = team;
    }

    @Override
    protected void execute(ObdarixService service) {
        service.removeFollowing(team.getUserId());
        // Subscribers are told before the local store is updated.
        EventBus.getDefault().post(new TeamChangedEvent(true, team));

        FriendStore store = new FriendStore(getApplicationContext());
        store.setFollowing(SessionManager.getUserId(), team.getUserId(), false, false);
    }

    @Override
    protected void handleStatus(int status) {
        EventBus.getDefault().post(new TeamChangedEvent(false, null));
    }
}
