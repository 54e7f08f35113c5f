package cz.seltevex.teetimebase.activity.courses;

import android.os.Bundle;
import android.view.MenuItem;

import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.fragment.CourseStatsViewPagerFragment;

/**
 * Round and hole statistics of the round chosen in CourseStatsFragment. The fragment reads the
 * round from this activity's intent but leaves the up button to the activity.
 */
public class CourseStatsViewPagerActivity extends BaseFlurryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CourseStatsViewPagerFragment()).commit();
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
        return "CourseStatsViewPagerActivity";
    }
}
