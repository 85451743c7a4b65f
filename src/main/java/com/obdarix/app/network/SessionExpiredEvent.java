/*
 * Empty marker posted on the EventBus when the backend answers 401.
 */
package com.obdarix.app.network;

public class SessionExpiredEvent {
}
