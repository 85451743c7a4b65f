/*
 * Shows the device list by placing a DevicesFragment in a single-fragment layout, behind the
 * Bluetooth checks of its base activity.
 */
package com.obdarix.app.device;

import android.os.Bundle;

import com.obdarix.app.BluetoothGuardActivity;
import com.obdarix.app.R;

/**
 * An activity that shows all registered devices and their status.
 */
public class DevicesActivity extends BluetoothGuardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new DevicesFragment())
                    .commit();
        }
    }

}
