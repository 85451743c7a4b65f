/*
 * Background job that sends the service the limit-alarm percentage it was created with, queued
 * with the same job priority as PostLimitFailedTask.
 */
package com.obdarix.app.home;

import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

public class PostLimitAlarmTask extends ServiceTask {
	private final int threshold;

	public PostLimitAlarmTask(int percent) {
		super(new com.path.android.jobqueue.Params(930));
		threshold = percent;
	}

	@Override protected void execute(ObdarixService service) {
		service.postLimitAlarm(threshold);
	}
}
