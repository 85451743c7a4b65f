package com.obdarix.app.profile;

import c.a.a.c_2;
import com.d.a.a.h_2;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;

/**
 * Stops following a team on the server, announces it on the bus, then updates the local store for
 * the session user.
 */
public class UnfollowTeamTask extends ServiceTask {
    private final TeamProfile team;

    UnfollowTeamTask(TeamProfile team) {
        super(new h_2(800));
        this.team = team;
    }

    @Override
    protected void execute(ObdarixService service) {
        service.removeFollowing(team.getUserId());
        c_2.a().c(new TeamChangedEvent(true, team));

        FriendStore store = new FriendStore(getContext());
        // The local record is updated with both flags false, not deleted.
        store.setFollowing(SessionManager.getUserId(), team.getUserId(), false, false);
    }

    @Override
    protected void handleStatus(int status) {
        // This event carries no team, so subscribers must allow a null team.
        c_2.a().c(new TeamChangedEvent(false, null));
    }
}
