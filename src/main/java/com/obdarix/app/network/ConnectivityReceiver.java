/*
 * Receives each connectivity broadcast and checks the active network again. It reports the result
 * both to its monitor's listener, if one is set, and as a ConnectivityEvent on the default
 * EventBus.
 */
package com.obdarix.app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver {

    final ConnectivityMonitor owner;

    ConnectivityReceiver(ConnectivityMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is queried from ConnectivityManager rather than read from the intent extras.
        boolean connected = NetworkUtils.isNetworkAvailable(context);
        if (owner.listener != null) {
            owner.listener.onConnectionChanged(connected);
        }
        de.greenrobot.event.EventBus.getDefault().post(new ConnectivityEvent(connected));
    }
}
