/*
 * Value type read from JSON; the release tasks read its list of latest versions from index 0.
 */
package com.obdarix.app.device;

import java.util.List;

@auto.parcelgson.AutoParcelGson
abstract public class FirmwareReleases {

    public abstract List<FirmwareRelease> getLastVersions();
}
