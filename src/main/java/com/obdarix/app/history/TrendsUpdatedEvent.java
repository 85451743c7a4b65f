package com.obdarix.app.history;

/**
 * Posted after the cached trends have been updated.
 */
public class TrendsUpdatedEvent {
}
