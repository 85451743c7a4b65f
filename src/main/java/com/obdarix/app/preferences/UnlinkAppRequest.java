/*
 * Background job at priority 700 that waits for a network, unlinks the app named by slug and posts
 * an ActionResultEvent: success once removeLinkedApp returns, or failure with getErrorMessage for
 * the status in handleStatus.
 */
package com.obdarix.app.preferences;

import com.path.android.jobqueue.Params;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.network.ServiceTask;

/** Unlinks one app from the account (/apps/remove.json). */
class UnlinkAppRequest extends ServiceTask {
    private final String slug;

    UnlinkAppRequest(String slug) {
        super(new Params(700).requireNetwork());
        this.slug = slug;
    }

    @Override
    protected void execute(ObdarixService service) {
        service.removeLinkedApp(slug);
        de.greenrobot.event.EventBus.getDefault().post(new ActionResultEvent(true, null));
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new ActionResultEvent(false, getErrorMessage(status)));
    }
}
