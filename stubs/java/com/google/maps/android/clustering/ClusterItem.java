// Stand-in for android-maps-utils' ClusterItem (its 0.4 jar needs the real maps classes).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
