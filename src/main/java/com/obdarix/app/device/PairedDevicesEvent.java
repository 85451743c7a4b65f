/*
 * Result of a paired-device fetch; the sync task here posts it only as a failure with a null list.
 */
package com.obdarix.app.device;

import java.util.List;

class PairedDevicesEvent {
    final List<DeviceResponse> devices;
    final boolean connected;

    PairedDevicesEvent(boolean connected, List<DeviceResponse> devices) {
        this.connected = connected;
        this.devices = devices;
    }
}
