// Stand-in for Google Maps' MarkerOptions, not the real library: the stand-in map keeps only the
// position; the look is not drawn.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }
}
