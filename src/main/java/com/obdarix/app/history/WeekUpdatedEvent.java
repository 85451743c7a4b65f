package com.obdarix.app.history;

/**
 * Posted after the cached week data has been updated.
 */
public class WeekUpdatedEvent {
}
