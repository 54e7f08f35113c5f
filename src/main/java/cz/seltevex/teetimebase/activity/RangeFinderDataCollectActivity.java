package cz.seltevex.teetimebase.activity;

import android.support.v4.app.Fragment;

import cz.seltevex.teetimebase.fragment.rangefinder.RangeFinderDataCollectHolesFragment;

/**
 * Holes of the course partition loaded into CourseHolesDataManager, for surveying.
 */
public class RangeFinderDataCollectActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new RangeFinderDataCollectHolesFragment();
    }

    @Override
    protected String getScreenName() {
        return "RangeFinderDataCollectActivity";
    }
}
