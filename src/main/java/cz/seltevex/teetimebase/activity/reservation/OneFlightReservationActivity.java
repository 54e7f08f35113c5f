package cz.seltevex.teetimebase.activity.reservation;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.adapter.FlightReservationAdapter;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.Flight;
import cz.seltevex.teetimebase.model.SingleFlight;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend's flight from a push notification: the manager holds only the resource id, the game type
 * and the exact tee time. The flight is booked like any other; the trailing box opens all tee
 * times of that day.
 */
public class OneFlightReservationActivity extends FlightReservationActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_second9_reservation);
        final View loadingSpinner = findViewById(R.id.loadingSpinner);
        final View emptyView = findViewById(R.id.emptyView);
        final GridView gridView = (GridView) findViewById(R.id.fleetGridView);
        findViewById(R.id.resourceSpinner).setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.VISIBLE);

        new TeeTimeRestClientProxyAsynch().getSingleFlightAsynch(new ServiceEventsListener() {
            @Override
            public void Starting() {
            }

            @Override
            public void Completed(OperationResult result) {
                loadingSpinner.setVisibility(View.GONE);
                SingleFlight flight = (SingleFlight) result.Result;
                if (flight == null) {
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                CourseSimple course = new CourseSimple();
                course.setId(flight.getIdCourse());
                course.setName(flight.getCourseName());
                reservationManager.setCourse(course);
                reservationManager.getFirstResource().setName(flight.getDeviceName());
                reservationManager.getFirstResource().setMustUseSecond9(flight.isMustUseSecondNine());
                getSupportActionBar().setSubtitle(course.getName());

                List<Flight> flights = new ArrayList<>();
                flights.add(flight);
                FlightReservationAdapter adapter = new FlightReservationAdapter(OneFlightReservationActivity.this, reservationManager,
                        flights, reservationManager.getDate(), false, isSecondNineNeeded(), "SIM".equals(reservationManager.getGameType()));
                adapter.setIsSingleFlightActivity(true);
                gridView.setAdapter(adapter);
                gridView.setVisibility(View.VISIBLE);
            }
        }, reservationManager.getFirstResource().getId(), reservationManager.getDate(), reservationManager.getGameType(),
                new UserManager(this).getGolferId(), reservationManager.getDate());
    }

    @Override
    protected String getScreenName() {
        return "OneFlightReservationActivity";
    }
}
