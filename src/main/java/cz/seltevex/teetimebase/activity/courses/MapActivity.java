package cz.seltevex.teetimebase.activity.courses;

import android.os.Bundle;
import android.view.MenuItem;

import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.datasource.CourseDataSource;
import cz.seltevex.teetimebase.fragment.MapFragment;
import cz.seltevex.teetimebase.model.Course;

/**
 * Course map centred on the course given under COURSE_ID_EXTRA.
 */
public class MapActivity extends BaseFlurryActivity {
    public static final String COURSE_ID_EXTRA = "COURSE_ID_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CourseDataSource dataSource = new CourseDataSource(getApplicationContext());
        dataSource.open();
        Course course = dataSource.getCourseById(getIntent().getIntExtra(COURSE_ID_EXTRA, -1));
        dataSource.close();
        setTitle(course.getName());

        if (savedInstanceState == null) {
            MapFragment mapFragment = new MapFragment();
            mapFragment.moveMap(course.getLat(), course.getLng(), 14);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).commit();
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
        return "MapActivity";
    }
}
