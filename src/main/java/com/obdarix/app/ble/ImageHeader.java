/*
 * Holds one firmware image header's fields, which OadUpdater fills from a device read or from
 * image bytes.
 */
package com.obdarix.app.ble;

class ImageHeader {
    final OadUpdater owner;
    short imageVersion;
    short blockCount;
    Character type;
    byte[] imageUid;

    ImageHeader(OadUpdater owner) {
        this.owner = owner;
        this.imageUid = new byte[4];
    }
}
