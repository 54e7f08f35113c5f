package cz.seltevex.teetimebase.activity;

import android.os.Bundle;
import android.view.MenuItem;

import cz.seltevex.teetimebase.fragment.rangefinder.RangeFinderDataCollectMapFragment;

/**
 * Map editor for the positions of CourseHolesDataManager's current hole.
 */
public class RangeFinderDataCollectMapActivity extends BaseFlurryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RangeFinderDataCollectMapFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "RangeFinderDataCollectMapActivity";
    }
}
