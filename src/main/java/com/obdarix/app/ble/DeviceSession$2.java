package com.obdarix.app.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdarix.app.util.Logger;

class DeviceSession$2 extends BroadcastReceiver {

    final DeviceSession session;

    DeviceSession$2(DeviceSession session) {
        this.session = session;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice bluetoothdevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        // Bond broadcasts for other devices are ignored.
        if (bluetoothdevice.equals(session.device)) {
            // Missing extras read as -1, which matches no branch.
            int state = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1);
            int prevState = intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE", -1);
            String msgBuilder = "Bond receiver "
                    + bluetoothdevice.getName() + " state " + state + " prev " + prevState;
            Logger.warning(DeviceSession.tag, msgBuilder);

            // On success, start after 2300 ms; on a failed bond (BONDING to NONE) only the
            // connected event is posted, with no start. Other transitions keep the receiver
            // registered.
            if (state == BluetoothDevice.BOND_BONDED) {
                // Bonded...
                session.scheduleStart(2_300);
                session.host.getContext().unregisterReceiver(this);

            } else if (prevState == BluetoothDevice.BOND_BONDING && state == BluetoothDevice.BOND_NONE) {
                // Bond failed
                session.host.getContext().unregisterReceiver(this);
                session.postConnected();
            }
        }
    }
}
