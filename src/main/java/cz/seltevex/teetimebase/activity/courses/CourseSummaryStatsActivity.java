package cz.seltevex.teetimebase.activity.courses;

import android.support.v4.app.Fragment;

import cz.seltevex.teetimebase.activity.FragmentHostActivity;
import cz.seltevex.teetimebase.fragment.CourseSummaryStatsFragment;

/**
 * Most and least difficult courses and holes for the year and country chosen in
 * CourseStatsFragment. The fragment reads both from this activity's intent.
 */
public class CourseSummaryStatsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new CourseSummaryStatsFragment();
    }

    @Override
    protected String getScreenName() {
        return "CourseSummaryStatsActivity";
    }
}
