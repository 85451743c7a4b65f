/*
 * Background job that tells the service the user's daily limit has been exceeded.
 */
package com.obdarix.app.home;

import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

public class PostLimitFailedTask extends ServiceTask {
	public PostLimitFailedTask() {
		super(new com.path.android.jobqueue.Params(930));
	}

	@Override protected void execute(ObdarixService service) {
		service.postLimitFailed();
	}
}
