package cz.seltevex.teetimebase.activity;

import android.support.v4.app.Fragment;

import cz.seltevex.teetimebase.fragment.rangefinder.RangeFinderDataCollectMapFragment;

/**
 * Map editor for the positions of CourseHolesDataManager's current hole.
 */
public class RangeFinderDataCollectMapActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new RangeFinderDataCollectMapFragment();
    }

    @Override
    protected String getScreenName() {
        return "RangeFinderDataCollectMapActivity";
    }
}
