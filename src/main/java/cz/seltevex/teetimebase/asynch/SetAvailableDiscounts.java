/*
 * Builds, off the UI thread, the list of discounts a golfer can choose for one player position of
 * a reservation, and stores it in the reservation manager's available-discounts map under that
 * position. doInBackground fills the list from several REST calls in a fixed order: an optional
 * cashback entry, the golfer discount list, an optional tee-time fee entry placed at the front,
 * and optional seller discounts. onPostExecute then publishes the list on the UI thread. The
 * tee-time fee picked up along the way stays readable through getTeeTimeFee.
 */
package cz.seltevex.teetimebase.asynch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.TeeTimeFee;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.cds.GameDiscount;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class SetAvailableDiscounts extends AsyncTask<Integer, Void, List<GameDiscount>> {

    private static String TAG = SetAvailableDiscounts.class.getCanonicalName();
    private boolean isTeeTimeFee = false;
    private boolean isCDSFlight = false;
    private boolean hasSellerPrice = false;
    private ReservationManager reservationManager;
    /**
     * Zero-based player position. It keys the result in the available-discounts map, and when the
     * first flight has isLimitPirce set it is sent to the server plus one.
     */
    private int positionFromZero;
    private Context context;
    private TeeTimeFee teeTimeFee;

    public SetAvailableDiscounts(ReservationManager reservationManager, int position, boolean isTeeTimeFee, boolean isCDSFlight
    , boolean hasSellerPrice, Context context) {
        this.reservationManager = reservationManager;
        this.positionFromZero = position;
        this.isTeeTimeFee = isTeeTimeFee;
        this.isCDSFlight = isCDSFlight;
        this.context = context;
        this.hasSellerPrice = hasSellerPrice;
    }

    @Override
    protected List<GameDiscount> doInBackground(Integer... params) {
        // params[0] is the golfer id, so the task must be executed with at least one argument or
        // this line throws.
        int idGolfer = params[0];
        TeeTimeRestClientProxy teeTimeRestClientProxy = new TeeTimeRestClientProxy();
        List<GameDiscount> price = new ArrayList<GameDiscount>();
        try {
            UserManager userManager = new UserManager(context);
            // A JSON failure during the cashback check is caught here, so the rest of the
            // discounts still load; only an IOException abandons the remaining requests.
            try {
                if (userManager.isUserLoged() && userManager.getCashBack().getAmount() > 0) {
                    if (teeTimeRestClientProxy.isCashBackPossible(reservationManager.getCourse().getId())) {
                        price.add(new GameDiscount("CASHBACK", userManager.getCashBack().getAmount(), "CashBack"));
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
            int resource = reservationManager.getFirstResource().getId();
            Date time = reservationManager.getFirstFlight().getTimeFrom();
            String gameType = reservationManager.getGameType();
            double pricePrepaid = reservationManager.getFirstFlight().getPricePrepaid();
            // Both "no value" cases are normalised to -1 before the request, so a prepaid price of
            // -5.0 is sent as -1, and so is a prepaid id of 0.
            if (pricePrepaid < 0) pricePrepaid = -1;
            long idPricePrepaid = reservationManager.getFirstFlight().getIdPricePrepaid();
            if (idPricePrepaid == 0) idPricePrepaid = -1;
            String presentation = "";
            if (reservationManager.getFirstFlight().getPresentation() != null) {
                presentation = reservationManager.getFirstFlight().getPresentation().getName();
            }

            // With a limited price the one-based position is sent, so position 0 sends 1;
            // otherwise -1 is sent.
            price.addAll(teeTimeRestClientProxy.getGolferDiscountInfo(resource, time, idGolfer, gameType, pricePrepaid, idPricePrepaid, presentation
                    , reservationManager.getFirstFlight().getNumberOfSelectedSlots(), reservationManager.getFirstFlight().isLimitPirce() ? positionFromZero+1 : -1));
            // The fee is requested from the server only when wanted and not already held by the
            // reservation manager; otherwise the held fee is reused.
            if(isTeeTimeFee && reservationManager.getTeeTimeFee() == null){
                teeTimeFee = teeTimeRestClientProxy.getTeeTimeFee(reservationManager.getCourse().getId(), resource, reservationManager.getFirstFlight().getTimeFrom(),
                    reservationManager.getGameType());
            }else if(isTeeTimeFee){
                teeTimeFee = reservationManager.getTeeTimeFee();
            }
            // A zero fee adds nothing. A nonzero fee goes to index 0, so it comes before the
            // cashback and golfer discounts.
            if(teeTimeFee != null && teeTimeFee.getPrice().doubleValue() != 0) {
                price.add(0, new GameDiscount("TEETIME", teeTimeFee.getPrice().doubleValue(), null));
            }

            if (hasSellerPrice) {
                price.addAll(teeTimeRestClientProxy.getSellerDiscountInfo(resource, time, 55133930, gameType));
            }

        } catch (IOException e) {
            Log.e(TAG, "Problem with downloading price!");
            e.printStackTrace();
        }
        return price;
    }

    @Override
    protected void onPostExecute(List<GameDiscount> price) {
        super.onPostExecute(price);
        // Runs on the UI thread and replaces any earlier list for the same position.
        reservationManager.getAvailableDiscounts().put(positionFromZero, price);
    }

    public TeeTimeFee getTeeTimeFee() {
        return teeTimeFee;
    }
}
