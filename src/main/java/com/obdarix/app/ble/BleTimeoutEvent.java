package com.obdarix.app.ble;

/**
 * An empty event type, with no fields or behaviour.
 */
public class BleTimeoutEvent {

}
