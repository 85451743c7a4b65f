/*
 * Carries the outcome of TrendsTask. On success it holds the sorted summary and the requested
 * mode; on failure it holds false, null trends and mode -1.
 */
package com.obdarix.app.history;

class TrendsResultEvent {

    private final boolean success;
    private final PeriodSummary trends;
    private final int mode;

    TrendsResultEvent(boolean result, PeriodSummary trends, int mode) {
        this.success = result;
        this.trends = trends;
        this.mode = mode;
    }

    public boolean isSuccess() {
        return success;
    }

    public PeriodSummary getTrends() {
        return trends;
    }

    public int getMode() {
        return mode;
    }
}
