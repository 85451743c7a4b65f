// Stand-in for play-services-maps' UiSettings (not served): keeps the settings, draws nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
