/*
 * Fully stops the BLE manager owned by a GattCallbackHandler, then posts a BleStateEvent on the
 * default EventBus.
 */
package com.obdarix.app.ble;

class GattCallbackHandler$1 implements Runnable {

    final GattCallbackHandler owner;

    GattCallbackHandler$1(GattCallbackHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.manager.fullStop();

        de.greenrobot.event.EventBus.getDefault().post(new BleStateEvent());
    }
}
