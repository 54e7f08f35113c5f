/*
 * Latitude and longitude pair copied out of an Android Location; there are no setters, so values
 * come from fromLocation.
 */
package cz.seltevex.teetimebase.model;

import android.location.Location;

public class GpsCoords {
    private double latitude;
    private double longitude;

    public static GpsCoords fromLocation(Location location) {
        // A null location yields null rather than a zero coordinate.
        if (location == null) {
            return null;
        }
        GpsCoords coords = new GpsCoords();
        coords.latitude = location.getLatitude();
        coords.longitude = location.getLongitude();
        return coords;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
