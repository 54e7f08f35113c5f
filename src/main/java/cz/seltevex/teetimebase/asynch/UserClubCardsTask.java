/*
 * Loads in the background the club cards for the golfer known to the given user manager, for the
 * reservation's first flight, using the course, resource, start time and game type from the
 * reservation manager. The task arguments are not read.
 */
package cz.seltevex.teetimebase.asynch;

import android.os.AsyncTask;
import android.util.Log;

import cz.seltevex.teetimebase.model.ClubCard;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class UserClubCardsTask extends AsyncTask<Integer, Void, List<ClubCard>> {

    private static String TAG = SetPriceTask.class.getCanonicalName();
    private ReservationManager reservationManager;
    /**
     * Supplied by the caller rather than built here, so the task needs no context of its own.
     */
    private final UserManager userManager;

    public UserClubCardsTask(ReservationManager reservationManager, UserManager userManager) {
        this.reservationManager = reservationManager;
        this.userManager = userManager;
    }

    @Override
    protected List<ClubCard> doInBackground(Integer... params) {
        TeeTimeRestClientProxy teeTimeRestClientProxy = new TeeTimeRestClientProxy();
        List<ClubCard> clubCards = null;
        try {

            Integer golferIdCourse = reservationManager.getCourse().getId();
            Integer golferIdResource = reservationManager.getFirstResource().getId();
            Date golferTimeFrom = reservationManager.getFirstFlight().getTimeFrom();
            String gameType = reservationManager.getFirstFlight().getGameType();
            clubCards = teeTimeRestClientProxy.getClubCardsForGolfer(userManager.getGolferId(), golferIdResource, golferIdCourse, golferTimeFrom, 0, gameType);
        } catch (IOException e) {
            Log.e(TAG, "Problem with downloading price!");
            e.printStackTrace();
        }
        return clubCards;
    }

}
