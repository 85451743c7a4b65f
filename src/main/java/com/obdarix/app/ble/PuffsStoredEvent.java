package com.obdarix.app.ble;

/**
 * Posted by the puff worker when a download has ended and its puffs are stored.
 */
public class PuffsStoredEvent {
    public final boolean stored;

    public PuffsStoredEvent(boolean stored) {
        this.stored = stored;
    }
}
