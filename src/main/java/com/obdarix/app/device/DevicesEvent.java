/*
 * Carries the server's device list and whether the fetch succeeded; devices is null when connected
 * is false.
 */
package com.obdarix.app.device;

import java.util.List;

class DevicesEvent {
    final List<DeviceResponse> devices;
    final boolean connected;

    DevicesEvent(boolean connected, List<DeviceResponse> devices) {
        this.connected = connected;
        this.devices = devices;
    }
}
