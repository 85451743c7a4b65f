/*
 * Hosts the detail fragment for one device whose id arrives in the "com.obdarix.app.Device" extra.
 * The fragment is added only on first creation, because after recreation the fragment manager
 * restores it.
 */
package com.obdarix.app.device;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.obdarix.app.R;

public class DeviceDetailActivity extends com.obdarix.app.BleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_detail_activity);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, getDetailFragment())
                    .commit();
        }
    }

    private Fragment getDetailFragment() {
        // A missing extra yields -1, so both a missing and a non-positive id end in
        // IllegalArgumentException.
        long deviceId = getIntent().getLongExtra("com.obdarix.app.Device", -1L);
        if (deviceId < 1) {
            throw new IllegalArgumentException();
        }

        return DeviceDetailFragment.newInstance(deviceId);
    }

    /**
     * Opens the reset confirmation dialog; the view passed in is not read.
     */
    public void onResetDevice(View anchor) {
        new ResetConfirmDialog().show(getFragmentManager(), null);
    }

}
