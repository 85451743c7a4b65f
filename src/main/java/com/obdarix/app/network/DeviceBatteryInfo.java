package com.obdarix.app.network;

/** Bus event: the real-cigarette count changed. */
public class DeviceBatteryInfo {
}
