/*
 * Loads, off the UI thread, either the tee-time flights for one resource and day or the hot deals
 * for a region or for the favourite courses. The data goes into the matching singleton cache keyed
 * by date and is not returned. In a course app, each flight is then labelled with a seller
 * discount name that is fetched once. The task result is the exception that stopped the work, or
 * null, and onPostExecute shows an alert for a non-null result while the activity still exists.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.fragment.reservation.CourseReservationFragment;
import cz.seltevex.teetimebase.model.Flight;
import cz.seltevex.teetimebase.model.FlightsCache;
import cz.seltevex.teetimebase.model.HotDealsFlightCache;
import cz.seltevex.teetimebase.model.Region;
import cz.seltevex.teetimebase.model.ResourceHotDeals;
import cz.seltevex.teetimebase.model.ResourceReservationDetail;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.cds.DiscountType;
import cz.seltevex.teetimebase.model.cds.GameDiscount;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Async task for loading flights (or hot deals) for a course and day
 */
public class SetFlightsTask extends AsyncTask<Void, List<Region>, Exception> {

    /**
     * Held weakly so that a running task does not keep the activity from being collected.
     */
    private WeakReference<Activity> activity;
    private Integer courseId;
    private Date date;
    private Integer resourceId;
    private String gameType;
    private Integer actionOfferRegionId;
    private boolean showFullFlights;
    private final int requiredSlots;

    public SetFlightsTask(Activity reservationActivity, Integer courseId, Integer resourceId, Date date, String gameType, Integer actionOfferRegionId, boolean showFullFlights, int requiredSlots) {
        this.activity = new WeakReference<>(reservationActivity);
        this.resourceId = resourceId;
        this.courseId = courseId;
        this.date = date;
        this.gameType = gameType;
        this.actionOfferRegionId = actionOfferRegionId;
        this.showFullFlights = showFullFlights;
        this.requiredSlots = requiredSlots;
    }

    @Override
    protected Exception doInBackground(Void... year) {
        try {
            TeeTimeRestClientProxy teeTimeRestClientProxy = new TeeTimeRestClientProxy();
            UserManager userManager = new UserManager(activity.get());
            List<Flight> flights = null;
            // A null or zero region id means a normal flight listing; any other value selects hot
            // deals.
            if(actionOfferRegionId == null || actionOfferRegionId == 0) {
                flights = teeTimeRestClientProxy.getFlights(resourceId, date, gameType, userManager.getGolferId(), showFullFlights, requiredSlots);
                ResourceReservationDetail resourceReservationDetail = teeTimeRestClientProxy.getResourceDetail(courseId, resourceId, date);
                // Caching happens only after both the flight and resource-detail requests succeed,
                // because an exception from either one skips these lines.
                FlightsCache.getInstance().addFlightsForDay(date, flights);
                FlightsCache.getInstance().addResourceDetailForDay(date, resourceReservationDetail);
            }else{
                List<ResourceHotDeals> hotDeals;
                // The favourite-courses marker id switches to the per-user favourite courses
                // request.
                if(actionOfferRegionId != CourseReservationFragment.favoriteCoursesId){
                    hotDeals = teeTimeRestClientProxy.getHotDeals(actionOfferRegionId, userManager.getGolferId(), date);
                }else{
                    hotDeals = teeTimeRestClientProxy.getHotDealsFavoriteCurses(userManager.getUserId(), userManager.getGolferId(), date);
                }
                HotDealsFlightCache.getInstance().addHotDealsForDay(date, hotDeals);
            }

            boolean isNeededToDownloadSellerDiscount = new SettingManager(activity.get()).isCourseApp();
            // flights is still null on the hot deals path, so seller labels are applied only to a
            // normal flight listing.
            if (isNeededToDownloadSellerDiscount && flights != null) {
                GameDiscount sellerDiscount = null;
                for (Flight flight : flights) {
                    // A request is made for a flight only while no COURSE-type discount has been
                    // found. If the first seller-priced flight yields none, the next flight with a
                    // positive seller price asks again.
                    if (flight.getSellerPrice() > 0 && sellerDiscount == null) {
                        List<GameDiscount> discounts = teeTimeRestClientProxy.getSellerDiscountInfo(resourceId, flight.getTimeFrom(), 55133930, gameType);
                        for (GameDiscount discount : discounts) {
                            if (discount.getType() == DiscountType.COURSE) {
                                sellerDiscount = discount;
                                break;
                            }
                        }
                    }

                    // Flights before the one that yielded the discount stay unlabelled, and every
                    // flight from that one on gets the same name.
                    if (sellerDiscount != null) {
                        flight.setSellerDiscountName(sellerDiscount.getName());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Exception e) {
        if (e != null && activity.get() != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity.get());
            alertDialog.setMessage(activity.get().getString(R.string.synchronization_failed));
            alertDialog.setPositiveButton(android.R.string.ok, null);
            alertDialog.show();
        }
    }
}
