package com.obdarix.app.ble;

/**
 * An empty event, posted when GattCallbackHandler's 40 s connect timeout fires.
 */
public class BleStateEvent {
}
