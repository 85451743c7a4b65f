/*
 * Carries the firmware release that the service listed first for a device.
 */
package com.obdarix.app.device;

class FirmwareReleaseEvent {
    final FirmwareRelease release;

    FirmwareReleaseEvent(FirmwareRelease release) {
        this.release = release;
    }

    public FirmwareRelease getRelease() {
        return release;
    }
}
