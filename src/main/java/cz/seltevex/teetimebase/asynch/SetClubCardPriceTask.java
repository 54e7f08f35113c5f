/*
 * Fetches the club card price for the reservation's first flight in the background. It combines a
 * club card id and a golfer id, taken from the task arguments, with the course, first resource,
 * start time and game type read from the reservation manager.
 */
package cz.seltevex.teetimebase.asynch;

import android.os.AsyncTask;
import android.util.Log;

import cz.seltevex.teetimebase.model.ClubCardPrice;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.io.IOException;
import java.util.Date;

public class SetClubCardPriceTask extends AsyncTask<Integer, Void, ClubCardPrice> {

    private static String TAG = SetClubCardPriceTask.class.getCanonicalName();
    private ReservationManager reservationManager;

    public SetClubCardPriceTask(ReservationManager reservationManager) {
        this.reservationManager = reservationManager;
    }

    @Override
    protected ClubCardPrice doInBackground(Integer... params) {
        TeeTimeRestClientProxy teeTimeRestClientProxy = new TeeTimeRestClientProxy();
        ClubCardPrice price = null;
        try {
            // Both arguments are optional and a missing one is sent as null; for example,
            // execute(5) sends club card 5 with no golfer id.
            Integer clubCardId = params.length > 0 ? params[0] : null;
            Integer golferId = params.length > 1 ? params[1] : null;
            Integer golferIdCourse = reservationManager.getCourse().getId();
            Integer golferIdResource = reservationManager.getFirstResource().getId();
            Date golferTimeFrom = reservationManager.getFirstFlight().getTimeFrom();
            String gameType = reservationManager.getFirstFlight().getGameType();
            price = teeTimeRestClientProxy.getClubCardPrice(clubCardId, golferIdResource, golferIdCourse, golferTimeFrom, golferId, gameType);

        } catch (IOException e) {
            Log.e(TAG, "Problem with downloading price!");
            e.printStackTrace();
        }
        return price;
    }
}
