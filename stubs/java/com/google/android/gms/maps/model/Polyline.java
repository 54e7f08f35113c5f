// Stand-in for Google Maps' Polyline, not the real library: the points of a line kept in its
// map's list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private List<LatLng> points;

    /**
     * Adds itself to polylines, the list of the map that made it.
     */
    public Polyline(PolylineOptions options, List<Polyline> polylines) {
        points = new ArrayList<>(options.points);
        polylines.add(this);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }
}
