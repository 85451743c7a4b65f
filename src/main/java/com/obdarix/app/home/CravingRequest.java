/*
 * Background job that posts one of three actions to the service and reports the outcome as a
 * CravingResult on the default EventBus. The constructor fixes the kind and a job priority of 800.
 * execute maps the kind to an action string and posts success with that kind, while handleStatus
 * posts a failure with type -1.
 */
package com.obdarix.app.home;

import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

/**
 * Requests a poke, craving, or restart.
 *
 * @see com.obdarix.app.network.ServiceTask
 */
public class CravingRequest extends ServiceTask {

    static final int TYPE_POKE_TEAM = 1;
    static final int TYPE_CRAVE = 2;
    static final int TYPE_RESTART = 3;

    private final int craveType;

    protected CravingRequest(int craveType) {
        super(new com.path.android.jobqueue.Params(800));
        this.craveType = craveType;
    }

    @Override
    protected void execute(ObdarixService service) {
        String action;
        switch (craveType) {
            case TYPE_POKE_TEAM:
                action = "poke_all_sponsor";
                break;
            case TYPE_CRAVE:
                action = "craved";
                break;
            case TYPE_RESTART:
                action = "restart_smoking";
                break;
            default:
                throw new AssertionError();
        }

        // The success result is posted only after postCraving returns without throwing.
        service.postCraving(action);
        de.greenrobot.event.EventBus.getDefault().post(new CravingResult(true, craveType));
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new CravingResult(false, -1));
    }

}
