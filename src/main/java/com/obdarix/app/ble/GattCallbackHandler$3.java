/*
 * When run, asks the owner's device helper to schedule a connection to the stored address after
 * the stored delay.
 */
package com.obdarix.app.ble;

class GattCallbackHandler$3 implements Runnable {

    final GattCallbackHandler owner;
    final String address;
    final long delayMillis;

    GattCallbackHandler$3(GattCallbackHandler owner, String s, long l) {
        this.owner = owner;
        address = s;
        delayMillis = l;
    }

    @Override
    public void run() {
        owner.deviceHelper.scheduleConnect(address, delayMillis);
    }
}
