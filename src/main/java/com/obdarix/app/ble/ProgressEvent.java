package com.obdarix.app.ble;

/**
 * Firmware transfer progress: percent of blocks sent and the estimated seconds left.
 */
public class ProgressEvent {
    private final int percent;
    private final int remainingSecs;

    public ProgressEvent(int percent, int remainingSecs) {
        this.percent = percent;
        this.remainingSecs = remainingSecs;
    }

    public int getPercent() {
        return percent;
    }

    public int getRemainingSecs() {
        return remainingSecs;
    }
}
