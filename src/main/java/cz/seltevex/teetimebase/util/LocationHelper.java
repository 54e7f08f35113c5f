/*
 * Tracks the device position through a single shared listener registered with the system
 * LocationManager, and also offers two static helpers for points on a map. A caller runs start,
 * which checks the coarse-location permission, asks for it at most once per instance and registers
 * for updates only once, then fills coord from the most accurate last-known fix. After that,
 * onLocationChanged overwrites coord with each update, getCoords reads the latest value, and stop
 * unregisters the listener so that a later start registers it again.
 */
package cz.seltevex.teetimebase.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;

import cz.seltevex.teetimebase.model.GpsCoords;

import java.util.List;

public class LocationHelper implements LocationListener {

    private static LocationHelper instance = null;
    private final LocationManager locationManager;
    private final Context context;
    private boolean isRunning = false;
    private GpsCoords coord;
    private boolean askedThisSession = false;

    /**
     * Takes the arithmetic midpoint of latitude and of longitude separately, since the larger
     * value minus half the difference equals their average: latitudes 50 and 49 give 50 - 0.5 =
     * 49.5. This is a plain coordinate average, not a great-circle midpoint.
     */
    public static LatLng calcCenter(LatLng p1, LatLng p2) {
        double lat1 = p1.latitude;
        double lat2 = p2.latitude;
        double lng1 = p1.longitude;
        double lng2 = p2.longitude;

        double maxLat = Math.max(lat1, lat2);
        double diffLat = Math.abs(lat1 - lat2);
        double resultLat = maxLat - (diffLat / 2);

        double maxLng = Math.max(lng1, lng2);
        double diffLng = Math.abs(lng1 - lng2);
        double resultLng = maxLng - (diffLng / 2);
        return new LatLng(resultLat, resultLng);
    }

    /**
     * Location.distanceBetween writes the distance in metres into results[0], so a one-element
     * array is enough; the float result is widened to double.
     */
    public static double distanceBetween(LatLng latLngBefore, LatLng latLngAfter) {
        float[] results = new float[1];
        Location.distanceBetween(latLngBefore.latitude, latLngBefore.longitude, latLngAfter.latitude, latLngAfter.longitude, results);
        return results[0];
    }

    /**
     * The instance is created on the first call only, so later calls ignore their argument. It
     * keeps the application context rather than the activity that was passed in.
     */
    public static LocationHelper getInstance(Activity context) {
        if (instance == null) {
            instance = new LocationHelper((LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE), context.getApplicationContext());
        }
        return instance;
    }

    private LocationHelper(LocationManager locationManager, Context context) {
        this.locationManager = locationManager;
        this.context = context;
    }

    /**
     * Returns true once updates are registered, now or earlier, and coord has been refreshed.
     * Returns false when coarse permission is missing or anything throws. The permission dialog
     * (request code 0) is shown only while askedThisSession is false, so the activity must handle
     * the result and call start again.
     */
    public boolean start(Activity activity) {
        try {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                isRunning = false;
                if (!askedThisSession) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                }
                askedThisSession = true;
                return false;
            }

            if (!isRunning) {
                // requestLocationUpdates without an explicit looper needs one on the calling
                // thread, so a Looper is prepared when the caller is not on a looper thread.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                // The GPS provider is used only when fine permission is granted; with coarse
                // permission alone the network provider is used.
                String provider = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                // Asks for updates at most every 30000 ms and only after a move of 50 m.
                locationManager.requestLocationUpdates(provider, 30000, 50, this);
                isRunning = true;
            }

            // Seeds coord at once so that getCoords has a value before the first update callback
            // arrives.
            coord = GpsCoords.fromLocation(getLastKnownLocation());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            isRunning = false;
            return false;
        }
    }

    /**
     * Scans every enabled provider and keeps the fix with the smallest accuracy value, which is
     * the tightest radius: network at 40 m and GPS at 10 m yield the GPS fix. Returns null when no
     * provider has a fix or when neither location permission is held. After an exception it
     * returns the best fix found so far.
     */
    private Location getLastKnownLocation() {
        Location bestLocation = null;
        try {
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    if (bestLocation != null) {
                        if (location.getAccuracy() < bestLocation.getAccuracy()) {
                            bestLocation = location;
                        }
                    } else {
                        bestLocation = location;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bestLocation;
    }

    /**
     * Checks only the coarse permission, the same one start requires.
     */
    public boolean isGranted(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Resetting isRunning makes the next start register the listener again.
     */
    public void stop() {
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
            isRunning = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        coord = GpsCoords.fromLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public GpsCoords getCoords() {
        return coord;
    }
}
