package cz.seltevex.teetimebase.activity.courses;

import android.os.Bundle;
import android.view.MenuItem;

import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.fragment.CourseSummaryStatsFragment;

/**
 * Most and least difficult courses and holes for the year and country chosen in
 * CourseStatsFragment. The fragment reads both from this activity's intent.
 */
public class CourseSummaryStatsActivity extends BaseFlurryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CourseSummaryStatsFragment()).commit();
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
        return "CourseSummaryStatsActivity";
    }
}
