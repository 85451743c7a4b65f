/*
 * Loads the most recent stored device for the signed-in user in the background, and reloads it
 * whenever a BLE scan event arrives.
 */
package com.obdarix.app.device;

import android.content.Context;

import com.obdarix.app.ble.BleScanEvent;
import com.obdarix.app.data.BusAwareLoader;
import com.obdarix.app.network.SessionManager;

class DeviceLoader extends BusAwareLoader {
    /**
     * Field initializers run after super(context), so getContext() is already set here.
     */
    private final DeviceStore database = new DeviceStore(getContext());

    public DeviceLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return loadDevice();
    }

    public Device loadDevice() {
        return database.findLatestForUser(SessionManager.getUserId());
    }

    public void onEventMainThread(BleScanEvent event) {
        onContentChanged();
    }
}
