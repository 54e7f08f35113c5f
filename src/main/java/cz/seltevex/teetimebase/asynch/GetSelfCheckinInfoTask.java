/*
 * Requests self-check-in information for the stored golfer, optionally with a GPS position. It
 * returns null if the request fails for any reason, since every exception is caught and logged.
 */
package cz.seltevex.teetimebase.asynch;

import android.os.AsyncTask;
import android.util.Log;

import cz.seltevex.teetimebase.model.GpsCoords;
import cz.seltevex.teetimebase.model.SelfCheckin;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

public class GetSelfCheckinInfoTask extends AsyncTask<GpsCoords, Void, SelfCheckin> {
    private static String TAG = GetSelfCheckinInfoTask.class.getName();

    GpsCoords coords;
    UserManager userManager;

    public GetSelfCheckinInfoTask(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    protected SelfCheckin doInBackground(GpsCoords... gpsCoords) {
        SelfCheckin res = null;
        Integer golferId = userManager.getGolferId();
        // Stored in a field so that hadCoords() can test it. With no argument, latitude and
        // longitude are both sent as 0.0.
        coords = (gpsCoords.length> 0) ? gpsCoords[0] : null;

        try {
            TeeTimeRestClientProxyAsynch clientProxyAsynch = new TeeTimeRestClientProxyAsynch();
            res = clientProxyAsynch.getSelfCheckinInfo(golferId, (hadCoords() ? coords.getLatitude() : 0.0), (hadCoords() ? coords.getLongitude() : 0.0));
        } catch (Exception e) {
            Log.e(TAG, "Problem with downloading SelfCheckin info!");
            e.printStackTrace();
        }

        return res;
    }

    private boolean hadCoords() {
        return coords != null;
    }

}
