/*
 * Holds one firmware release as read from JSON by Gson, mapping the keys version, product_version,
 * build_date, link_a and link_b onto the getters of FirmwareRelease. Equality and hashing are by
 * value over all five strings. Both dereference every field, so they expect each key to have been
 * present in the parsed JSON.
 */
package com.obdarix.app.device;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_FirmwareRelease extends FirmwareRelease {
    @SerializedName("version")
    private String version;

    @SerializedName("product_version")
    private String hardwareVersion;

    @SerializedName("build_date")
    private String buildDate;

    @SerializedName("link_a")
    private String linkA;

    @SerializedName("link_b")
    private String linkB;

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getHardwareVersion() {
        return hardwareVersion;
    }

    @Override
    public String getBuildDate() {
        return buildDate;
    }

    @Override
    public String getLinkA() {
        return linkA;
    }

    @Override
    public String getLinkB() {
        return linkB;
    }

    @Override
    public String toString() {
        return "FirmwareRelease{"
                + "version=" + version
                + ", hardwareVersion=" + hardwareVersion
                + ", buildDate=" + buildDate
                + ", linkA=" + linkA
                + ", linkB=" + linkB
                + "}";
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Any FirmwareRelease counts as a match candidate, compared through its getters rather
        // than its fields.
        if (object instanceof FirmwareRelease) {
            FirmwareRelease other = (FirmwareRelease) object;
            return (version.equals(other.getVersion()))
                    && (hardwareVersion.equals(other.getHardwareVersion()))
                    && (buildDate.equals(other.getBuildDate()))
                    && (linkA.equals(other.getLinkA()))
                    && (linkB.equals(other.getLinkB()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field in turn multiplies the running hash by 1000003 and then XORs in that field's
        // hash. The order matches the field order used in equals.
        int hash = 1;
        hash *= 1000003;
        hash ^= version.hashCode();
        hash *= 1000003;
        hash ^= hardwareVersion.hashCode();
        hash *= 1000003;
        hash ^= buildDate.hashCode();
        hash *= 1000003;
        hash ^= linkA.hashCode();
        hash *= 1000003;
        hash ^= linkB.hashCode();
        return hash;
    }
}
