/*
 * Download result that carries the firmware image bytes; the bytes are null when the download
 * failed.
 */
package com.obdarix.app.device;

import com.obdarix.app.network.Outcome;

class FirmwareDownloadEvent extends Outcome {
    private final byte[] firmwareData;

    protected FirmwareDownloadEvent(boolean success, String error, byte [] data) {
        super(success, error);
        firmwareData = data;
    }

    public byte[] getFirmwareData() {
        return firmwareData;
    }
}
