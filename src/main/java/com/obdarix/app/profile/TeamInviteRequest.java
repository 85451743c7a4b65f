/*
 * Invites an outside contact to the team and posts an InviteResult. A 903 response is treated as
 * success. Any other error leaves execute, and handleStatus then posts a failure whose message is
 * specific for status 902.
 */
package com.obdarix.app.profile;

import android.content.Context;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

import retrofit.RetrofitError;

public class TeamInviteRequest extends ServiceTask {

    private final String contact;

    protected TeamInviteRequest(String contact) {
        super(new com.path.android.jobqueue.Params(800));
        this.contact = contact;
    }

    @Override
    protected void execute(ObdarixService obdarix) {

        try {
            obdarix.inviteContact(contact);
        } catch (RetrofitError re) {
            // An error without a response, or with any status other than 903, is rethrown, so only
            // 903 falls through to the success event below.
            if (re.getResponse() == null || re.getResponse().getStatus() != 903) {
                throw re;
            }
        }
        de.greenrobot.event.EventBus.getDefault().post(new InviteResult(true, null));
    }

    @Override
    protected void handleStatus(int status) {
        final String errorMessage = getErrorMessage(status);
        de.greenrobot.event.EventBus.getDefault().post(new InviteResult(false, errorMessage));
    }

    @Override
    protected String getErrorMessage(final int status) {
        String errorMessage;
        // Status 902 gets its own message; every other status uses the base class text.
        if (status == 902) {
            Context context = ObdarixApp.getInstance();
            errorMessage = context.getString(R.string.team_invite_error);
        } else {
            errorMessage = super.getErrorMessage(status);
        }
        return errorMessage;
    }
}
