/*
 * Loads one device by its local id on a background thread through DeviceStore. Each BleScanEvent,
 * which DeviceStore posts after its writes, marks the content changed so the device is read again.
 */
package com.obdarix.app.device;

import android.content.Context;

import com.obdarix.app.ble.BleScanEvent;
import com.obdarix.app.data.BusAwareLoader;

class DeviceDetailLoader extends BusAwareLoader {

    private final DeviceStore store;
    private final long deviceId;

    public DeviceDetailLoader(Context context, long deviceId) {
        super(context);
        this.deviceId = deviceId;
        store = new DeviceStore(getContext());
    }

    @Override
    public Object loadInBackground() {
        return loadDevice();
    }

    public Device loadDevice() {
        return store.findById(deviceId);
    }

    public void onEventMainThread(BleScanEvent e) {
        onContentChanged();
    }

}
