/*
 * Fetches the tee-time fee in the background for the reservation's course, first resource, first
 * flight start time and game type, and returns it as the task result.
 */
package cz.seltevex.teetimebase.asynch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.TeeTimeFee;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.io.IOException;

public class TeeTimeFeeTask extends AsyncTask<Void, Void, TeeTimeFee> {

    private static String TAG = SetPriceTask.class.getCanonicalName();
    private Context context;
    private ReservationManager reservationManager;

    public TeeTimeFeeTask(ReservationManager reservationManager, Context context) {
        this.reservationManager = reservationManager;
        this.context = context;
    }

    @Override
    protected TeeTimeFee doInBackground(Void... params) {
        TeeTimeRestClientProxy teeTimeRestClientProxy = new TeeTimeRestClientProxy();
        try {
        	return teeTimeRestClientProxy.getTeeTimeFee(reservationManager.getCourse().getId(),
        			reservationManager.getFirstResource().getId(), reservationManager.getFirstFlight().getTimeFrom(), reservationManager.getGameType());
        } catch (IOException e) {
            Log.e(TAG, "Problem with downloading price!");
            e.printStackTrace();
            return null;
        }
    }            
}
