/*
 * Callbacks a setup host provides: abort, skip, and whether the first device is being added.
 */
package com.obdarix.app.device;

public interface DeviceSetupListener {
    void onSetupAborted();

    void onSkipRequested();

    boolean isAddingFirstDevice();
}
