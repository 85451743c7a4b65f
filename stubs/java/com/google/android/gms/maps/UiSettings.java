// Stand-in for play-services-maps' UiSettings (not served): no controls are drawn here.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
