/*
 * Bus event carrying the message of a failed notification settings fetch.
 */
package com.obdarix.app.preferences;

class NotifSettingsErrorEvent {
    final String message;

    NotifSettingsErrorEvent(String message) {
        this.message = message;
    }
}
