/*
 * Message carrier that Logger.logBle posts on the event bus.
 */
package com.obdarix.app.util;

public class LogEvent {
    private final String msg;

    public LogEvent(String msg) {
        this.msg = msg;
    }
}
