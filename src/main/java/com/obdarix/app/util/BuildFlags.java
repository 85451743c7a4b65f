package com.obdarix.app.util;

/**
 * Build switches; the local-firmware flag (system property obdarix.localFirmware) makes
 * FirmwareActivity flash a bundled image instead of downloading one.
 */
public class BuildFlags {

    public static boolean isLocalFirmware() {
        return Boolean.getBoolean("obdarix.localFirmware");
    }
}
