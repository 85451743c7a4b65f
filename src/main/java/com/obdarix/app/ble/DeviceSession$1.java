package com.obdarix.app.ble;

import com.obdarix.app.util.Logger;

class DeviceSession$1 implements Runnable {

    final DeviceSession session;

    DeviceSession$1(DeviceSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        Logger.info(DeviceSession.tag, "start runnable");
        // Until a protocol is chosen, reads the status characteristic (key 6) and retries every
        // 2000 ms; initProtocol cancels the retry.
        if (session.protocol == null) {
            session.requestStatus();
            session.host.getHandler().postDelayed(session.startTask, 2_000);
        } else {
            session.protocol.start();
        }
    }
}
