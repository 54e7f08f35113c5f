/*
 * Loads the products offered for the reservation being built. The request uses the course, the
 * first resource, the first flight's start time and the game type held by the given
 * ReservationManager, and the task returns null if an IOException occurs.
 */
package cz.seltevex.teetimebase.asynch;

import android.os.AsyncTask;
import android.util.Log;

import cz.seltevex.teetimebase.model.Product;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.io.IOException;
import java.util.List;

public class GetPlayerProductsTask extends AsyncTask<Integer, Void, List<Product>> {
    private static String TAG = GetPlayerProductsTask.class.getName();

    private ReservationManager reservationManager;

    public GetPlayerProductsTask(ReservationManager reservationManager) {
        this.reservationManager = reservationManager;
    }

    @Override
    protected List<Product> doInBackground(Integer... integers) {
        List<Product> products = null;
        // The flight id is optional: calling execute() with no argument sends null.
        Integer flightId = (integers.length > 0) ? integers[0] : null;
        try {
            TeeTimeRestClientProxyAsynch clientProxyAsynch = new TeeTimeRestClientProxyAsynch();
            // The manager must already hold a course, a resource and a flight; a null here throws,
            // because only IOException is caught.
            products = clientProxyAsynch.getReservationProducts(reservationManager.getCourse().getId(), reservationManager.getFirstResource().getId(), reservationManager.getFirstFlight().getTimeFrom(), reservationManager.getGameType(), flightId);
        } catch (IOException e) {
            Log.e(TAG, "Problem with downloading products!");
            e.printStackTrace();
        }

        return products;
    }

}
