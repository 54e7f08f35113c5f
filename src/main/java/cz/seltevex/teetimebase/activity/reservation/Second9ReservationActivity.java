/*
 * Lets the user pick a second-nine tee time after the first flight is chosen, working on a
 * ReservationManager passed in the intent. The resource spinner drives loading: each selection
 * starts a SecondNineTimesTask for that resource, seeded with the first flight's time and slot
 * count. Results refill the flights list that the grid adapter shares. Tapping a flight stores the
 * chosen resource and start time in the manager. In move mode the existing reservation is updated
 * on a background thread and the outcome is shown in a dialog; otherwise the manager is passed on
 * to PlayerReservationActivity_v2.
 */
package cz.seltevex.teetimebase.activity.reservation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.adapter.FlightReservationAdapter;
import cz.seltevex.teetimebase.asynch.SecondNineTimesTask;
import cz.seltevex.teetimebase.datasource.ResourceDataSource;
import cz.seltevex.teetimebase.model.Flight;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.Resource;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.util.DialogHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Second9ReservationActivity extends BaseFlurryActivity {
    private static final String TAG = "cz.seltevex.teetimebase.activity.Second9ReservationActivity";
    private ReservationManager reservationManager;
    /**
     * Shared with flightAdapter. It is cleared and refilled in place, never replaced, so the
     * adapter always sees the current list.
     */
    private List<Flight> flights = new ArrayList<Flight>();
    private GridView gridView;
    private View emptyView;
    ProgressBar loadingProgressBar;
    Spinner resourceSpinner;
    private FlightReservationAdapter flightAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second9_reservation);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The manager must be present in the intent, because its course and first flight are read
        // right below.
        reservationManager = (ReservationManager) getIntent().getSerializableExtra(
                ReservationManager.class.getName());
        getSupportActionBar().setSubtitle(reservationManager.getCourse().getName());
        gridView = (GridView) findViewById(R.id.fleetGridView);
        emptyView = findViewById(R.id.emptyView);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loadingSpinner);

        flightAdapter = new FlightReservationAdapter(this, reservationManager,
                flights, null, true, false, false, reservationManager.getFirstFlight().getNumberOfSelectedSlots());

        gridView.setAdapter(flightAdapter);

        initSpinners();
    }

    /**
     * Click handler for a grid item. The tapped view's tag must hold the Flight it represents.
     */
    public void nextReservationStep(View view) {
        Flight flight = (Flight) view.getTag();
        goToNextReservationStep(flight);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP with SINGLE_TOP returns to an existing FlightReservationActivity in
                // the task and closes the activities above it, instead of stacking a new copy. The
                // call then falls through to the superclass.
                Intent intent = new Intent(this, FlightReservationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void goToNextReservationStep(Flight flight) {
        // The spinner's current item is recorded as the second resource before either branch, so
        // both a move and a new booking use it.
        reservationManager.setSecondResource((Resource) resourceSpinner.getSelectedItem());

        final Date timeFrom = flight.getTimeFrom();
        // The start time is copied into a new Date, so later changes to the flight's Date object
        // cannot alter the manager. A null time leaves any earlier second date time in place.
        if (timeFrom != null) {
            reservationManager.setSecondDateTime(new Date(timeFrom.getTime()));
        }

        if (reservationManager.isMoveMode()) {
            // The user id is read on the UI thread before the worker thread starts; the network
            // call itself runs off the UI thread.
            final int userId = new UserManager(this).getUserId();
            showLoading();
            new Thread() {
                @Override
                public void run() {
                    TeeTimeRestClientProxy proxy = new TeeTimeRestClientProxy();
                    try {
                        // One update call carries the reservation id, the user id, the first-nine
                        // start and the new second-nine start.
                        final JSONObject result = proxy.updateReservation(reservationManager.getReferenceReservation().getIdReservation(), userId, reservationManager.getFirstFlight().getTimeFrom(), reservationManager.getSecondDateTime());
                        Second9ReservationActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Loading is hidden before the finishing check, so the progress
                                // bar stops even when no dialog will be shown.
                                hideLoading();
                                if (isFinishing()) {
                                    return;
                                }
                                try {
                                    // There are three outcomes. Success true shows a confirmation;
                                    // a null result shows the generic failure; any other response
                                    // shows the server's ErrorMessage under a failure title. A
                                    // missing Success or ErrorMessage key ends in the
                                    // JSONException branch.
                                    if (result != null && result.getBoolean("Success")) {
                                        DialogHelper.createDialog(Second9ReservationActivity.this, null
                                                , getString(R.string.reservation_moved), new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        // On success, RESULT_MOVED goes back to the
                                                        // caller, but only after the confirmation dialog is
                                                        // dismissed.
                                                        Second9ReservationActivity.this.setResult(FlightReservationActivity.RESULT_MOVED);
                                                        Second9ReservationActivity.this.finish();
                                                    }
                                                });
                                    } else if (result == null) {
                                        DialogHelper.createDialog(Second9ReservationActivity.this, null
                                                , getString(R.string.reservating_failed));
                                    } else {
                                        DialogHelper.createDialog(Second9ReservationActivity.this, getString(R.string.reservating_failed)
                                                , result.getString("ErrorMessage"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DialogHelper.createDialog(Second9ReservationActivity.this, null
                                            , getString(R.string.reservating_failed));
                                }

                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        Second9ReservationActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // No dialog is attached once the activity is finishing.
                                if (!isFinishing()) {
                                    DialogHelper.createDialog(Second9ReservationActivity.this, null
                                            , getString(R.string.reservating_failed));
                                }
                            }
                        });
                    }
                }
            }.start();
        } else {
            // Outside move mode, the updated manager travels to the player step as a serializable
            // extra. Its key is its class name, the same key this activity reads it from.
            Intent intent = new Intent(this, PlayerReservationActivity_v2.class);

            Bundle b = new Bundle();
            b.putSerializable(ReservationManager.class.getName(), reservationManager);
            intent.putExtras(b);

            startActivity(intent);
        }
    }

    private void initSpinners() {
        // The data source is opened only to read the resource list and is closed again before the
        // spinner is set up.
        ResourceDataSource resourceDataSource = new ResourceDataSource(getApplicationContext());
        resourceDataSource.open();
        List<Resource> resources;
        if (reservationManager.isMoveMode()) {
            // Move mode offers only the second resource already stored in the manager, which gives
            // a single-item spinner.
            resources = new ArrayList<Resource>() {{ add(reservationManager.getSecondResource()); }};
        } else {
            resources = resourceDataSource
                    .getResourcesByCourseId(reservationManager.getCourse().getId());
        }
        // The count is stored before any selection happens, so the manager records how many
        // second-nine resources were offered.
        reservationManager.setNumberOfSecondResources(resources.size());
        resourceDataSource.close();

        resourceSpinner = (Spinner) findViewById(R.id.resourceSpinner);
        resourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                // After the adapter is set, the spinner reports its initial selection, so this
                // loads times for the first resource without a tap. With fewer than two resources
                // the spinner is hidden after that first callback, since there is nothing to
                // choose.
                setTimes(resources.get(position));
                Log.i(TAG, "regionSpinner onItemSelected called");
                if (resources.size() < 2) {
                    resourceSpinner.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        ArrayAdapter<Resource> dataAdapter = new ArrayAdapter<Resource>(this, android.R.layout.simple_spinner_item, resources);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        resourceSpinner.setAdapter(dataAdapter);

        if (resources.size() > 1) {
            int spinnerSelectedResourceId = resources.get(0).getId();
            int firstNineSelectedResourceId = reservationManager.getFirstResource().getId();
        }
    }

    /**
     * A Date whose toString shows only hours and minutes through DateHelper with the HH:mm
     * pattern, for example 14:05.
     */
    public class MyDate extends Date {

        private static final long serialVersionUID = -3604533117602058010L;

        public MyDate(Date date) {
            super(date.getTime());
        }

        @Override
        public String toString() {
            return DateHelper.dateFormat(this, "HH:mm");
        }
    }

    private void setTimes(Resource resource) {
        // Requests second-nine times on the chosen resource, starting from the first flight's time
        // and its number of selected slots. Tasks run on the thread pool executor, so quick
        // spinner changes can leave several in flight, finishing in any order.
        new SecondNineTimesTask(this, resource.getId(), reservationManager
                .getFirstFlight().getTimeFrom(), reservationManager
                .getFirstFlight().getNumberOfSelectedSlots()) {
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);
                // Results for a resource that is no longer selected are ignored.
                if (resource != resourceSpinner.getSelectedItem()) {
                    // Loading stays visible here; the task for the currently selected resource
                    // hides it when it finishes.
                    return;
                }
                // The shared list is refilled before the adapter is notified. hideLoading then
                // chooses between the grid and the empty view from the new size.
                flights.clear();
                flights.addAll(getSecondNineFlights());
                flightAdapter.notifyDataSetChanged();
                hideLoading();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Hides both the grid and the empty view, so only the progress bar shows while a request runs.
     */
    public void showLoading() {
        emptyView.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        // Decides which view fades in after loading: the empty view when no flights were found,
        // otherwise the grid. The progress bar fades out in both cases.
        boolean isEmpty = flights == null || flights.size() == 0;
        if (isEmpty) {
            loadingProgressBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            emptyView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

            emptyView.setVisibility(View.VISIBLE);
            loadingProgressBar.setVisibility(View.GONE);
        } else {
            loadingProgressBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            gridView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

            gridView.setVisibility(View.VISIBLE);
            loadingProgressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getScreenName() {
        return "Second9ReservationActivity";
    }
}
