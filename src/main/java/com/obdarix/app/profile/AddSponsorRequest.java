/*
 * Background job that makes the session user a sponsor of a team. It posts an
 * AddSponsorResultEvent and records the sponsor flag in FriendStore; handleStatus posts a failed
 * event with team id -1.
 */
package com.obdarix.app.profile;

import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;

public class AddSponsorRequest extends ServiceTask {

    private final long teamId;

    AddSponsorRequest(long teamId) {
        super(new com.path.android.jobqueue.Params(800));
        this.teamId = teamId;
    }

    @Override
    protected void execute(ObdarixService service) {
        service.addSponsor(this.teamId);
        // Success is posted as soon as the service call returns, before the local store is
        // updated.
        de.greenrobot.event.EventBus.getDefault().post(new AddSponsorResultEvent(true, teamId));

        long userId = SessionManager.getUserId();
        new FriendStore(getApplicationContext()).setSponsor(userId, teamId, true);
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new AddSponsorResultEvent(false, -1));
    }
}
