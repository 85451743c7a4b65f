/*
 * Lists the Bluetooth connection states, each paired with the string resource used as its label.
 */
package com.obdarix.app.ble;

import com.obdarix.app.R;

public enum  ConnectionState
{
    CONNECTED(R.string.drawer_connected),
    DISCONNECTED(R.string.drawer_disconnected),
    CONNECTING(R.string.drawer_connecting),
    SCANNING(R.string.drawer_scanning);

    private int labelRes;

    ConnectionState(int labelRes)
    {
        this.labelRes = labelRes;
    }

    public int getLabelRes()
    {
        return labelRes;
    }
}
