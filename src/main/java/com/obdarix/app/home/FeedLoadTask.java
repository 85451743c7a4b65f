/*
 * Background job that fetches one page of feed events and reports the outcome on the default
 * EventBus as a FeedResult. On success the events go out with their page number, and page 0 is
 * also written to FeedCache. On an error status a failure result goes out with page -1 and a fixed
 * error message.
 */
package com.obdarix.app.home;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.profile.ProfileStore;
import com.obdarix.app.util.AppUtils;

import java.util.List;

public class FeedLoadTask extends ServiceTask {

    private final int page;

    public FeedLoadTask(final int page) {
        super(new com.path.android.jobqueue.Params(895));
        this.page = page;
    }

    @Override
    protected void execute(final ObdarixService service) {
        long userId = SessionManager.getUserId();
        // Whether pictures are requested depends on the current user's stored profile, checked by
        // AppUtils.isUsOrJpProfile.
        final boolean displayPics = AppUtils.isUsOrJpProfile(
                new ProfileStore(ObdarixApp.getInstance()).getUserProfile(userId));

        // Requests 35 events for the given page.
        final List<Event> events = service.getEvents(35, page, null, false, displayPics);

        // Only the first page is cached.
        if (page == 0) {
            new FeedCache(getApplicationContext()).save(events);
        }

        de.greenrobot.event.EventBus.getDefault().post(new FeedResult(true, events, page, null));
    }

    @Override
    protected void handleStatus(final int statusCode) {
        de.greenrobot.event.EventBus.getDefault().post(new FeedResult(false, null, -1, getErrorMessage(statusCode)));
    }

    @Override
    protected String getErrorMessage(final int status) {
        // The status code is ignored; every failure reports the same no-update message.
        return ObdarixApp.getInstance().getString(R.string.error_no_update);
    }

}
