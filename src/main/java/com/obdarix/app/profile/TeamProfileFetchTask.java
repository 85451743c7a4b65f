/*
 * Job that fetches one team member's profile and posts a TeamProfileEvent, with the profile on
 * success or an error message on failure; BaseProfileFragment queues it once its session is
 * loaded.
 */
package com.obdarix.app.profile;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;

public class TeamProfileFetchTask extends ServiceTask {
    private final long profileId;

    public TeamProfileFetchTask(long profileId) {
        super(new com.path.android.jobqueue.Params(800));
        this.profileId = profileId;
    }

    @Override
    protected void execute(ObdarixService service) {
        TeamProfile teamProfile = service.getTeamProfile(profileId);
        // Only profiles the user follows are stored in FriendStore under the current user id; all
        // others are just posted.
        if (teamProfile.isFollowing()) {
            FriendStore friendStore = new FriendStore(ObdarixApp.getInstance());
            friendStore.saveTeamProfile(SessionManager.getUserId(), teamProfile);
        }
        de.greenrobot.event.EventBus.getDefault().post(new TeamProfileEvent(true, null, teamProfile));
    }

    @Override
    protected void handleStatus(final int status) {
        de.greenrobot.event.EventBus.getDefault().post(new TeamProfileEvent(false, getErrorMessage(status), null));
    }

    @Override
    protected String getErrorMessage(final int status) {
        return ObdarixApp.getInstance().getString(R.string.error_no_update);
    }
}
