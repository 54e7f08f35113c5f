// Stand-in for Google Maps' BitmapDescriptor, not the real library: a marker icon, which the
// stand-in map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
