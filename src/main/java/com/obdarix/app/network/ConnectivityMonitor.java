/*
 * Registers a ConnectivityReceiver for connectivity-change broadcasts on the application context
 * as soon as it is constructed. It then holds at most one listener, which that receiver calls on
 * each change.
 */
package com.obdarix.app.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class ConnectivityMonitor {

    /**
     * Package-private so ConnectivityReceiver reads it directly; null means no callback is made.
     */
    ConnectivityListener listener;

    public ConnectivityMonitor(Context context) {
        context = context.getApplicationContext();
        ConnectivityReceiver receiver = new ConnectivityReceiver(this);
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    public void setListener(ConnectivityListener listener) {
        this.listener = listener;
    }

    public ConnectivityListener getListener() {
        return listener;
    }
}
