/*
 * Background HandlerThread that hands puffs to a PuffHandler for storage. The handler is created
 * in onLooperPrepared, so start() must have run and the looper must be ready before enqueue or
 * requestStop. Before that, handler is still null.
 */
package com.obdarix.app.ble;

import android.os.Handler;
import android.os.HandlerThread;

import com.obdarix.app.data.Puff;
import com.obdarix.app.data.PuffDao;

public class PuffThread extends HandlerThread {

    private Handler handler;
    private final PuffDao store;

    public PuffThread(PuffDao store) {
        super("PuffThread");
        this.store = store;
    }

    @Override
    protected void onLooperPrepared() {
        handler = new PuffHandler(store);
    }

    public void enqueue(Puff puff, int protocolVersion) {
        // protocolVersion travels in arg1 and the puff in obj.
        handler.obtainMessage(PuffHandler.MSG_LOG_PUFF, protocolVersion, 0, puff).sendToTarget();
    }

    public void requestStop() {
        // The stop message queues behind earlier puffs, so it is handled only after they are
        // stored.
        handler.obtainMessage(PuffHandler.MSG_STOP).sendToTarget();
    }
}
