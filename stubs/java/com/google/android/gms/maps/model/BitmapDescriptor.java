// Stand-in for play-services-maps' BitmapDescriptor (not served): a marker image; nothing draws it here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
