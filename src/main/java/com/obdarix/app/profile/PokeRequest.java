/*
 * Sends a poke to a member and posts a PokeResult that carries the member on success, or a message
 * from getErrorMessage and no member on failure. getErrorMessage is overridden so that statuses
 * 902 and 903 get messages naming the member.
 */
package com.obdarix.app.profile;

import android.content.Context;
import android.text.TextUtils;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

public class PokeRequest extends ServiceTask {

    private final Member member;

    public PokeRequest(Member member) {
        super(new com.path.android.jobqueue.Params(800));
        this.member = member;
    }

    @Override
    protected void execute(ObdarixService obdarix) {
        obdarix.poke(member.getUserId());
        de.greenrobot.event.EventBus.getDefault().post(new PokeResult(true, null, member));
    }

    @Override
    protected void handleStatus(int status) {
        String errorMessage = getErrorMessage(status);
        de.greenrobot.event.EventBus.getDefault().post(new PokeResult(false, errorMessage, null));
    }

    @Override
    protected String getErrorMessage(int status) {
        String errorMessage;
        Context context = ObdarixApp.getInstance();
        String memberName = member.getFirstName();
        // TextUtils.isEmpty covers both null and "", so a member without a first name is named
        // with the default string.
        if (TextUtils.isEmpty(memberName)) {
            memberName = context.getString(R.string.team_poke_default_name);
        }
        if (status == 902) {
            errorMessage = context.getString(R.string.team_poke_error1, memberName);
        } else if (status == 903) {
            errorMessage = context.getString(R.string.team_poke_error2, memberName);
        } else {
            // Any other status falls back to the base class text, which does not include the
            // member's name.
            errorMessage = super.getErrorMessage(status);
        }
        return errorMessage;
    }
}
