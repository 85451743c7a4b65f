package com.obdarix.app.home;

import java.util.List;

/**
 * Outcome of a FeedLoadTask: the page's events and offset on success, the error message on failure.
 */
public class FeedResult {

    private final boolean success;
    private final List<Event> data;
    private final int page;
    private final String errorMessage;

    FeedResult(boolean success, List<Event> data, int page, String errorMessage) {
        this.success = success;
        this.data = data;
        this.page = page;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<Event> getData() {
        return data;
    }

    public int getCount() {
        return page;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
