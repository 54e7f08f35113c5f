package cz.seltevex.teetimebase.activity.courses;

import android.os.Bundle;

import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.fragment.courseApps.DetailTabbedFragment;

/**
 * Course detail and price list of the course given under "courseIdKey". The pages read the extra
 * from this activity's intent and handle the up button themselves.
 */
public class DetailActivity extends BaseFlurryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DetailTabbedFragment()).commit();
        }
    }

    @Override
    protected String getScreenName() {
        return "DetailActivity";
    }
}
