// Stand-in for play-services-maps' Marker (not served): a marker placed on a GoogleMap, which draws none.
package com.google.android.gms.maps.model;

public final class Marker {
}
