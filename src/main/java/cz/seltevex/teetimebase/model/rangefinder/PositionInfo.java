/*
 * One recorded device position: map coordinates, altitude, accuracy, the device and user it
 * belongs to, and a position id.
 */
package cz.seltevex.teetimebase.model.rangefinder;

import com.google.android.gms.maps.model.LatLng;

public class PositionInfo {

    /**
     * Read directly by HoleData.
     */
    LatLng coords;
    double altitude;
    double accuracy;
    String deviceId;
    int userId;
    /**
     * The position id can be set but has no getter.
     */
    long idPosition;

    public LatLng getCoords() {
        return coords;
    }

    public void setCoords(LatLng coords) {
        this.coords = coords;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setIdPosition(long idPosition) {
        this.idPosition = idPosition;
    }

    public boolean isFilled() {
        // Only the coordinates decide whether a position is filled; altitude, accuracy and the ids
        // may still be 0 or null.
        return coords != null;
    }
}
