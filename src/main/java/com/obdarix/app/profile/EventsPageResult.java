/*
 * Immutable value carrying either one page of events with the page number and profile id it
 * belongs to, or a failure with an error message. Every field is set once in the constructor and
 * read only through getters.
 */
package com.obdarix.app.profile;

import com.obdarix.app.home.Event;

import java.util.List;

/**
 * One page of a profile's events, posted by EventsFetchTask. Failures carry page and profile -1.
 */
class EventsPageResult {
    private final boolean success;
    private final List<Event> events;
    private final int page;
    /**
     * Together with page, identifies which profile and page request this result answers.
     */
    private final long profileId;
    private final String errorMessage;

    EventsPageResult(boolean success, List<Event> events, int page, long profileId, String errorMessage) {
        this.success = success;
        this.events = events;
        this.page = page;
        this.profileId = profileId;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<Event> getEvents() {
        return events;
    }

    public int getPage() {
        return page;
    }

    public long getProfileId() {
        return profileId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
