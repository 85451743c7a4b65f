/*
 * When the wait for the adapter-off broadcast times out, moves the restart on by enabling the
 * adapter.
 */
package com.obdarix.app.ble;

class RestartTimeoutTask implements Runnable {

    final BluetoothRestarter restarter;

    RestartTimeoutTask(BluetoothRestarter restarter) {
        this.restarter = restarter;
    }

    @Override
    public void run() {
        restarter.enableAdapter();
    }
}
