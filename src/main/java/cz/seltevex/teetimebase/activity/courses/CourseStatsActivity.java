package cz.seltevex.teetimebase.activity.courses;

import android.os.Bundle;
import android.view.MenuItem;

import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.fragment.CourseStatsFragment;

/**
 * Course statistics; the fragment reads "courseIdKey" from this activity's intent.
 */
public class CourseStatsActivity extends BaseFlurryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CourseStatsFragment()).commit();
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
        return "CourseStatsActivity";
    }
}
