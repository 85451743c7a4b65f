/*
 * Loads every stored device for one owner id on a background thread, most recently updated first.
 * A BleScanEvent, which DeviceStore posts after its writes, marks the content changed so the list
 * reloads.
 */
package com.obdarix.app.device;

import android.content.Context;

import com.obdarix.app.ble.BleScanEvent;
import com.obdarix.app.data.BusAwareLoader;

import java.util.List;

class DevicesLoader extends BusAwareLoader {

    private final long ownerId;

    @Override
    public Object loadInBackground() {
        return loadDevices();
    }

    DevicesLoader(Context context, long ownerId) {
        super(context);

        this.ownerId = ownerId;
    }

    public List<Device> loadDevices() {
        return new DeviceStore(getContext()).findAllForUser(ownerId);
    }

    public void onEventMainThread(BleScanEvent e) {
        onContentChanged();
    }

}
