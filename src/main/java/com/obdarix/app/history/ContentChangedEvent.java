package com.obdarix.app.history;

/**
 * Reports a change in a local resource for which we are holding a loader.
 */
public class ContentChangedEvent {
}
