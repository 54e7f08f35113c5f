// Stand-in for Google Maps' OnMapReadyCallback, not the real library.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
