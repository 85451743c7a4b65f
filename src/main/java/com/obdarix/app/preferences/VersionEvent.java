/*
 * Bus event carrying the app version name fetched by VersionCheckRequest.
 */
package com.obdarix.app.preferences;

class VersionEvent {
    private final String version;

    VersionEvent(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
