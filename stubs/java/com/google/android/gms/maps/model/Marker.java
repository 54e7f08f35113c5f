// Stand-in for Google Maps' Marker, not the real library: a position kept in its map's list until
// it is removed. The stand-in map draws nothing, so the look setters do nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String id;
    private final List<Marker> markers;
    private LatLng position;

    /**
     * Adds itself to markers, the list of the map that made it.
     */
    public Marker(String id, MarkerOptions options, List<Marker> markers) {
        this.id = id;
        this.markers = markers;
        position = options.position;
        markers.add(this);
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public void setAnchor(float anchorU, float anchorV) {
    }

    public void setDraggable(boolean draggable) {
    }

    public void setVisible(boolean visible) {
    }

    public void showInfoWindow() {
    }

    public void remove() {
        markers.remove(this);
    }
}
