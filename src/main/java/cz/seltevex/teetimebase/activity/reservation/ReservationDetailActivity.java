/*
 * Hosts the reservation detail layout, with an up button that behaves like back. The action bar
 * overlay window feature is requested only when settings mark this as a course app.
 */
package cz.seltevex.teetimebase.activity.reservation;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.model.SettingManager;

public class ReservationDetailActivity extends BaseFlurryActivity {
    public static final String RESERVATION_EXTRA = "RESERVATION";
    public static final String SELF_CHECKIN_EXTRA = "SELF_CHECKIN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this check runs ahead
        // of super.onCreate and setContentView.
        if (new SettingManager(this).isCourseApp()) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_reservation_detail_etag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation is handled as a plain back press rather than by starting a parent
            // activity.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected String getScreenName() {
        return "ReservationDetailActivity";
    }
}
