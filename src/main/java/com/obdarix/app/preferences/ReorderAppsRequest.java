/*
 * Background job that sends one category's app order and posts an ActionResultEvent with the
 * outcome. It runs at priority 700 and waits until a network is available.
 */
package com.obdarix.app.preferences;

import com.path.android.jobqueue.Params;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.network.ServiceTask;

/** Sends the order of a category's apps (/apps/order.json), names separated by commas. */
class ReorderAppsRequest extends ServiceTask {
    private final String category;
    private final String services;

    ReorderAppsRequest(String category, String services) {
        super(new Params(700).requireNetwork());
        this.category = category;
        this.services = services;
    }

    @Override
    protected void execute(ObdarixService service) {
        service.reorderLinkedApps(category, services);
        // Posted only after reorderLinkedApps has returned, so success means the call completed.
        de.greenrobot.event.EventBus.getDefault().post(new ActionResultEvent(true, null));
    }

    @Override
    protected void handleStatus(int status) {
        // The failure event carries the text getErrorMessage gives for this status.
        de.greenrobot.event.EventBus.getDefault().post(new ActionResultEvent(false, getErrorMessage(status)));
    }
}
