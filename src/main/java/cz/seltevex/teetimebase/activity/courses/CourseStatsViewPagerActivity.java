package cz.seltevex.teetimebase.activity.courses;

import android.support.v4.app.Fragment;

import cz.seltevex.teetimebase.activity.FragmentHostActivity;
import cz.seltevex.teetimebase.fragment.CourseStatsViewPagerFragment;

/**
 * Round and hole statistics of the round chosen in CourseStatsFragment. The fragment reads the
 * round from this activity's intent but leaves the up button to the activity.
 */
public class CourseStatsViewPagerActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new CourseStatsViewPagerFragment();
    }

    @Override
    protected String getScreenName() {
        return "CourseStatsViewPagerActivity";
    }
}
