/*
 * Persisted network job, at priority 1999, that sends the server device information built when the
 * job runs, not when it is queued.
 */
package com.obdarix.app;

import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

public class TerminalUpdateRequest extends ServiceTask {

  protected static final String TAG = TerminalUpdateRequest.class.getSimpleName();

  public TerminalUpdateRequest() {
    super(new com.path.android.jobqueue.Params(1999).requireNetwork().persist());
  }

  @Override
  protected final void execute(ObdarixService service) {
    service.updateTerminal(ObdarixApp.getInstance().getDeviceInfoProvider().buildDeviceInfo());
  }
}
