/*
 * Background job that removes the given sponsor through ObdarixService. After the call it posts
 * SponsorChangedEvent(true, sponsor) and clears the sponsor flag in the local FriendStore.
 * handleStatus instead posts the event with false and a null sponsor.
 */
package com.obdarix.app.profile;

import de.greenrobot.event.EventBus;
import com.path.android.jobqueue.Params;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;

public class RemoveSponsorTask extends ServiceTask {
    private final Member sponsor;

    public RemoveSponsorTask(Member sponsor) {
        // Params(800) is the job's queue priority.
        super(new Params(800));
        this.sponsor = sponsor;
    }

    @Override
    protected void execute(ObdarixService service) {
        long sponsorId = sponsor.getUserId();
        service.removeSponsor(sponsorId);
        // The event is posted before the local store changes, so a subscriber that reads
        // FriendStore right away can still see the old flag.
        EventBus.getDefault().post(new SponsorChangedEvent(true, sponsor));

        FriendStore store = new FriendStore(getApplicationContext());
        store.setSponsor(SessionManager.getUserId(), sponsorId, false);
    }

    @Override
    protected void handleStatus(int status) {
        EventBus.getDefault().post(new SponsorChangedEvent(false, null));
    }
}
