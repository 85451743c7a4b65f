/*
 * Wraps the list of latest firmware releases that Gson reads from the last_version JSON key. The
 * list's own equals and hashCode give it value equality with any FirmwareReleases, so the list
 * must be present for these to work.
 */
package com.obdarix.app.device;

import com.google.gson.annotations.SerializedName;

import java.util.List;

final class AutoParcelGson_FirmwareReleases extends FirmwareReleases {
    @SerializedName("last_version")
    private List<FirmwareRelease> lastVersions;

    @Override
    public List<FirmwareRelease> getLastVersions() {
        return lastVersions;
    }

    @Override
    public String toString() {
        return "FirmwareReleases{"
                + "lastVersion=" + lastVersions
                + "}";
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof FirmwareReleases) {
            FirmwareReleases other = (FirmwareReleases) object;
            return (lastVersions.equals(other.getLastVersions()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash *= 1000003;
        hash ^= lastVersions.hashCode();
        return hash;
    }
}
