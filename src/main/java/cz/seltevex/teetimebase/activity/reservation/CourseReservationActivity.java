package cz.seltevex.teetimebase.activity.reservation;

import android.os.Bundle;
import android.view.MenuItem;

import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.fragment.reservation.CourseReservationFragment;

/**
 * Reservation form opened from a course detail. The fragment reads the state and course ids from
 * this activity's intent.
 */
public class CourseReservationActivity extends BaseFlurryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CourseReservationFragment()).commit();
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
        return "CourseReservationActivity";
    }
}
