package cz.seltevex.teetimebase.activity.reservation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.database.InitDatabase;
import cz.seltevex.teetimebase.fragment.reservation.FlightReservationFragment;
import cz.seltevex.teetimebase.model.Flight;
import cz.seltevex.teetimebase.model.FlightsCache;
import cz.seltevex.teetimebase.model.MyReservationDataCache;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.Resource;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.util.DialogHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Tee times of one day for the ReservationManager in the intent: the times of its first resource,
 * or without a resource the hot deals of its region. The order button of a flight calls
 * nextReservationStep, which goes on to the second nine or the players, or in move mode moves the
 * reservation.
 */
public class FlightReservationActivity extends BaseFlurryActivity {
    /**
     * Result of Second9ReservationActivity once it moved the reservation.
     */
    static final int RESULT_MOVED = 666;

    protected ReservationManager reservationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        reservationManager = (ReservationManager) getIntent().getSerializableExtra(ReservationManager.class.getName());
        // The up button of the second nine starts a new instance without a manager when the
        // flight came from OneFlightReservationActivity.
        if (reservationManager == null) {
            finish();
            return;
        }
        if (reservationManager.getCourse() != null) {
            getSupportActionBar().setSubtitle(reservationManager.getCourse().getName());
        }
        initContent(savedInstanceState);
    }

    /**
     * Adds the flights grid. The fragment is retained, so it is added only once.
     */
    protected void initContent(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return;
        }
        Resource resource = reservationManager.getFirstResource();
        Bundle arguments = new Bundle();
        arguments.putSerializable(FlightReservationFragment.MANAGER_EXTRA, reservationManager);
        arguments.putString(FlightReservationFragment.GAME_TYPE_EXTRA, reservationManager.getGameType());
        arguments.putBoolean(FlightReservationFragment.IS_SIMULATOR_EXTRA, "SIM".equals(reservationManager.getGameType()));
        arguments.putLong(FlightReservationFragment.DATE_EXTRA, reservationManager.getDate().getTime());
        // Without a resource id the fragment shows hot deals.
        if (resource != null) {
            arguments.putInt(FlightReservationFragment.RESOURCE_ID_EXTRA, resource.getId());
            arguments.putInt(FlightReservationFragment.COURSE_ID_EXTRA, reservationManager.getCourse().getId());
            arguments.putBoolean(FlightReservationFragment.IS_NEXT_NINE, isSecondNineNeeded());
        } else {
            arguments.putInt(FlightReservationFragment.ACTION_OFFER_REGION_ID, reservationManager.getRegionForActionOfferId());
        }
        FlightReservationFragment fragment = new FlightReservationFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    /**
     * An 18-hole game on a resource that must use a second nine is booked nine by nine.
     */
    protected boolean isSecondNineNeeded() {
        return reservationManager.getFirstResource().getMustUseSecond9() && "18".equals(reservationManager.getGameType());
    }

    /**
     * A hot deal carries its own course and resource.
     */
    private void setHotDealResource(Flight flight) {
        if (flight.getResourceHotDeals() != null) {
            reservationManager.setFirstResource(flight.getResourceHotDeals());
            reservationManager.setCourse(flight.getResourceHotDeals().getCourseSimple());
            reservationManager.setNumberOfFirstResources(1);
        }
    }

    /**
     * Order button of a flight. Its tag is the Flight.
     */
    public void nextReservationStep(View view) {
        Flight flight = (Flight) view.getTag();
        reservationManager.setFirstFlight(flight);
        reservationManager.setDefaultPrice(flight.getPrice());
        setHotDealResource(flight);

        if (isSecondNineNeeded() && !flight.isDispNineOnly()) {
            startSecondNine();
        } else if (reservationManager.isMoveMode()) {
            moveReservation(flight);
        } else {
            Intent intent = new Intent(this, PlayerReservationActivity_v2.class);
            intent.putExtra(ReservationManager.class.getName(), reservationManager);
            startActivity(intent);
        }
    }

    /**
     * Button of the trailing "show all" box. Its tag is a flight of the resource whose tee times of
     * the day are opened.
     */
    public void showAllFlights(View view) {
        setHotDealResource((Flight) view.getTag());
        // The cache is keyed by day only, so it may hold another resource's times.
        FlightsCache.getInstance().clearFlights();
        Intent intent = new Intent(this, FlightReservationActivity.class);
        intent.putExtra(ReservationManager.class.getName(), reservationManager);
        startActivity(intent);
    }

    /**
     * Second9ReservationActivity lists the course's resources from the local database, so they
     * are loaded for the course of the flight first.
     */
    private void startSecondNine() {
        new AsyncTask<Integer, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Integer... courseIds) {
                try {
                    InitDatabase.initResourcesByCourseId(getApplicationContext(), courseIds[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!result) {
                    DialogHelper.createDialog(FlightReservationActivity.this, getString(R.string.reservating_failed),
                            getString(R.string.synchronization_failed));
                    return;
                }
                Intent intent = new Intent(FlightReservationActivity.this, Second9ReservationActivity.class);
                intent.putExtra(ReservationManager.class.getName(), reservationManager);
                startActivityForResult(intent, 0);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reservationManager.getCourse().getId());
    }

    /**
     * Moves the reference reservation to the flight's time; there is no second nine.
     */
    private void moveReservation(final Flight flight) {
        final int userId = new UserManager(this).getUserId();
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return new TeeTimeRestClientProxy().updateReservation(reservationManager.getReferenceReservation().getIdReservation(),
                            userId, flight.getTimeFrom(), null);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if (result != null && result.optBoolean("Success")) {
                    DialogHelper.createDialog(FlightReservationActivity.this, null, getString(R.string.reservation_moved),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    reservationMoved();
                                }
                            });
                } else {
                    DialogHelper.createDialog(FlightReservationActivity.this, getString(R.string.reservating_failed),
                            result == null ? getString(R.string.synchronization_failed) : result.optString("ErrorMessage"));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The cached reservations still show the old time.
     */
    private void reservationMoved() {
        MyReservationDataCache.getInstance().clear();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_MOVED) {
            reservationMoved();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "FlightReservationActivity";
    }
}
