package cz.seltevex.teetimebase.activity;

import android.support.v4.app.Fragment;

import cz.seltevex.teetimebase.fragment.rangefinder.RangeFinderMapFragment;

/**
 * Range finder map for the holes loaded into CourseHolesDataManager.
 */
public class RangeFinderActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new RangeFinderMapFragment();
    }

    @Override
    protected String getScreenName() {
        return "RangeFinderActivity";
    }
}
