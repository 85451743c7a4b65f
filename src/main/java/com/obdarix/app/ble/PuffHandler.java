/*
 * Stores puffs and signals completion on the looper it is built with; PuffThread builds it on its
 * own background looper. One looper runs messages in the order they are sent. So the
 * PuffsStoredEvent and sync start for a stop message always follow every puff queued before it.
 * Message codes other than the two constants are ignored.
 */
package com.obdarix.app.ble;

import android.os.Handler;
import android.os.Message;

import com.obdarix.app.data.Puff;
import com.obdarix.app.data.PuffDao;
import com.obdarix.app.data.PuffSyncJob;

class PuffHandler extends Handler {

    static final int MSG_LOG_PUFF = 1;
    static final int MSG_STOP = 2;

    private final PuffDao store;

    PuffHandler(PuffDao store) {
        this.store = store;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOG_PUFF:
                Puff puff = (Puff) msg.obj;
                // arg1 is the protocol version from PuffThread.enqueue; from 32 upward insert is used,
                // below it saveIfNew.
                if (msg.arg1 >= 32) {
                    store.insert(puff);
                } else {
                    store.saveIfNew(puff);
                }
                break;
            case MSG_STOP:
                de.greenrobot.event.EventBus.getDefault().post(new PuffsStoredEvent(true));
                PuffSyncJob.startSync();

                break;
        }
    }
}
