/*
 * Asks the server to let the current user follow a member and reports the outcome on the default
 * EventBus as a FollowResult. After a completed call, execute posts a success that carries the
 * member. handleStatus posts a failure with a message and no member.
 */
package com.obdarix.app.profile;

import android.content.Context;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

public class FollowRequest extends ServiceTask {

    private final Member member;

    protected FollowRequest(Member member) {
        // Job priority 800, with no network requirement or persistence set.
        super(new com.path.android.jobqueue.Params(800));
        this.member = member;
    }

    @Override
    protected void execute(ObdarixService obdarix) {
        obdarix.inviteToFollow(member.getUserId());
        de.greenrobot.event.EventBus.getDefault().post(new FollowResult(true, null, member));
    }

    @Override
    protected void handleStatus(int status) {
        String errorMsg;
        // Status 902 gets a message that names the member by first name; any other status uses the
        // base class text.
        if (status == 902) {
            Context context = ObdarixApp.getInstance();
            errorMsg = context.getString(R.string.team_error_invite_follow, member.getFirstName());
        } else {
            errorMsg = getErrorMessage(status);
        }
        de.greenrobot.event.EventBus.getDefault().post(new FollowResult(false, errorMsg, null));
    }
}
