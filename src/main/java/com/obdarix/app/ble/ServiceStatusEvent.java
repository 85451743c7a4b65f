package com.obdarix.app.ble;

/**
 * An event with a success flag; GattQueue posts false when an operation gets no response.
 */
public class ServiceStatusEvent {
    public final boolean success;

    public ServiceStatusEvent(boolean success) {
        this.success = success;
    }
}
