/*
 * Job that needs a network, is persisted by the job queue and runs serially with the other jobs in
 * group "1300"; it fetches the smoker profile and stores it in ProfileStore without posting any
 * event.
 */
package com.obdarix.app.profile;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

public class SmokerProfileFetchTask extends ServiceTask {
    public SmokerProfileFetchTask() {
        super(new com.path.android.jobqueue.Params(1300).requireNetwork()
                .groupBy(String.valueOf(1300))
                .persist());
    }

    @Override
    protected void execute(ObdarixService service) {
        SmokerProfile smokerProfile = service.getSmokerProfile();
        ObdarixApp obdarix = ObdarixApp.getInstance();
        ProfileStore profileStore = new ProfileStore(obdarix);
        profileStore.saveSmokerProfile(smokerProfile);
    }
}
