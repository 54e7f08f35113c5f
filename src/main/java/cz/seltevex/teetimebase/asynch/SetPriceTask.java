/*
 * Fetches in the background the value from getPricePlayMate for the reservation's first resource,
 * start time and game type, using an optional id taken from the task arguments.
 */
package cz.seltevex.teetimebase.asynch;

import android.os.AsyncTask;
import android.util.Log;

import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.io.IOException;

public class SetPriceTask extends AsyncTask<Integer, Void, Double> {

    private static String TAG = SetPriceTask.class.getCanonicalName();
    private ReservationManager reservationManager;

    public SetPriceTask(ReservationManager reservationManager) {
        this.reservationManager = reservationManager;
    }

    @Override
    protected Double doInBackground(Integer... params) {
        TeeTimeRestClientProxy teeTimeRestClientProxy = new TeeTimeRestClientProxy();
        // -1 is the no-price marker. It is returned both when the request throws IOException and
        // when the server gives null, so the caller tests for a negative value instead of null.
        Double price = (double) -1;
        try {
            Integer id = params.length > 0 ? params[0] : null;
            price = teeTimeRestClientProxy.getPricePlayMate(reservationManager.getFirstResource().getId(), reservationManager.getFirstFlight().getTimeFrom(), id, reservationManager.getFirstFlight().getGameType());
            if (price == null) {
                price = -1d;
            }
        } catch (IOException e) {
            Log.e(TAG, "Problem with downloading price!");
            e.printStackTrace();
        }
        return price;
    }

}
