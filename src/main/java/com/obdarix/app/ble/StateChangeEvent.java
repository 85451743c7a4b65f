package com.obdarix.app.ble;

/**
 * Posted by BleManager.setState each time the connection state really changes.
 */
public class StateChangeEvent {

    public ConnectionState state;

    public StateChangeEvent(ConnectionState state) {
        this.state = state;
    }
}
