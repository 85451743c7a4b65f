package com.obdarix.app.profile;

import android.content.Context;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

public class FollowRequest extends ServiceTask {

    private final Member member;

    protected FollowRequest(Member member) {
        super(new com.d.a.a.h_2(800));
        this.member = member;
    }

    @Override
    protected void execute(ObdarixService obdarix) {
        // A success result carries the member; a failure carries null.
        obdarix.inviteToFollow(member.getUserId());
        c.a.a.c_2.a().c(new FollowResult(true, null, member));
    }

    @Override
    protected void handleStatus(int status) {
        String errorMsg;
        // For 902, the message is built with the member's first name.
        if (status == 902) {
            Context context = ObdarixApp.getInstance();
            errorMsg = context.getString(R.string.team_error_invite_follow, member.getFirstName());
        } else {
            errorMsg = getErrorMessage(status);
        }
        c.a.a.c_2.a().c(new FollowResult(false, errorMsg, null));
    }
}
