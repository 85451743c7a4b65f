/*
 * Immutable message carrying whether a connected network was found when it was posted.
 */
package com.obdarix.app.network;

public class ConnectivityEvent {

    private final boolean connected;

    public ConnectivityEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean getConnected() {
        return connected;
    }
}
