package cz.seltevex.teetimebase.activity.courses;

import android.support.v4.app.Fragment;

import cz.seltevex.teetimebase.activity.FragmentHostActivity;
import cz.seltevex.teetimebase.fragment.CourseStatsFragment;

/**
 * Course statistics; the fragment reads "courseIdKey" from this activity's intent.
 */
public class CourseStatsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new CourseStatsFragment();
    }

    @Override
    protected String getScreenName() {
        return "CourseStatsActivity";
    }
}
