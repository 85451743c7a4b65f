package com.obdarix.app.ble;

/**
 * An event carrying the GATT status that made GattQueue give up.
 */
public class GattStatusEvent {
    public int status;

    public GattStatusEvent(int status) {
        this.status = status;
    }
}
