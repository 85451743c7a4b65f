/*
 * Background job that fetches one page of a profile's event feed and posts the result as an
 * EventsPageResult on the default EventBus, where BaseProfileFragment handles it. The current
 * user's stored profile decides the last flag sent with the request.
 */
package com.obdarix.app.profile;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.home.Event;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.util.AppUtils;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventsFetchTask extends ServiceTask {
    private final long profileId;
    private final int page;

    public EventsFetchTask(long profileId, int page) {
        super(new com.path.android.jobqueue.Params(895));
        this.profileId = profileId;
        this.page = page;
    }

    @Override
    protected void execute(ObdarixService service) {

        // With no stored profile for the current user, the flag stays false.
        Identity self = new ProfileStore(ObdarixApp.getInstance()).getUserProfile(SessionManager.getUserId());
        boolean usJpProfile = false;
        if (self != null) {
            usJpProfile = AppUtils.isUsOrJpProfile(self);
        }

        try {
            List<Event> events = service.getEvents(35, page, profileId, true, usJpProfile);
            de.greenrobot.event.EventBus.getDefault().post(new EventsPageResult(true, events, page, profileId, null));
        } catch (RetrofitError error) {
            Response response = error.getResponse();
            // A 902 status is posted as a success with null events, which the fragment ignores;
            // any other RetrofitError is rethrown out of execute.
            if (response != null && response.getStatus() == 902) {
                de.greenrobot.event.EventBus.getDefault().post(new EventsPageResult(true, null, page, profileId, null));
            } else {
                throw error;
            }
        }
    }

    @Override
    protected void handleStatus(int status) {
        // Page and profile id are -1 here, so the failure is not tied to one profile.
        de.greenrobot.event.EventBus.getDefault().post(new EventsPageResult(false, null, -1, -1, getErrorMessage(status)));
    }

    @Override
    protected String getErrorMessage(int status) {
        return ObdarixApp.getInstance().getString(R.string.error_no_update);
    }
}
