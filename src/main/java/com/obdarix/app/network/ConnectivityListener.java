/*
 * Callback that ConnectivityReceiver invokes with the freshly checked connection state.
 */
package com.obdarix.app.network;

public interface ConnectivityListener {

    void onConnectionChanged(boolean connected);
}
