package com.obdarix.app.device;

/**
 * One firmware release of the /firmware.json answer; link A and link B are the images for the
 * two hardware variants.
 */
@auto.parcelgson.AutoParcelGson
abstract public class FirmwareRelease {

    public abstract String getVersion();

    public abstract String getHardwareVersion();

    public abstract String getBuildDate();

    public abstract String getLinkA();

    public abstract String getLinkB();
}
