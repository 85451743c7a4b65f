package com.obdarix.app.device;

import java.util.List;

/**
 * Release list returned by getFirmwares; callers only read the first entry.
 */
@a.a.a_2
abstract public class FirmwareReleases {

    public abstract List<FirmwareRelease> getReleases();
}
