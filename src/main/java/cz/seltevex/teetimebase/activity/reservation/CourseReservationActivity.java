package cz.seltevex.teetimebase.activity.reservation;

import android.support.v4.app.Fragment;

import cz.seltevex.teetimebase.activity.FragmentHostActivity;
import cz.seltevex.teetimebase.fragment.reservation.CourseReservationFragment;

/**
 * Reservation form opened from a course detail. The fragment reads the state and course ids from
 * this activity's intent.
 */
public class CourseReservationActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new CourseReservationFragment();
    }

    @Override
    protected String getScreenName() {
        return "CourseReservationActivity";
    }
}
