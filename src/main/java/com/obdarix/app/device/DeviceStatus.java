/*
 * Six named device states, from no devices through to connected.
 */
package com.obdarix.app.device;

public enum DeviceStatus {
    NO_DEVICES,
    DISCONNECTED,
    LOCK,
    BATTERY,
    FIRMWARE,
    CONNECTED
}
