/*
 * Bus event carrying the message of a failed privacy settings fetch.
 */
package com.obdarix.app.preferences;

class PrivacySettingsErrorEvent {
    final String message;

    PrivacySettingsErrorEvent(String message) {
        this.message = message;
    }
}
