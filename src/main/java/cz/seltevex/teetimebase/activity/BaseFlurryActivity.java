package cz.seltevex.teetimebase.activity;

import android.support.v7.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import cz.seltevex.teetimebase.TeeTimeApplication;

/**
 * Base of the app's activities: reports each screen to Flurry and Analytics under its screen name.
 * {@link #active} is true while one of them is in the foreground.
 */
public abstract class BaseFlurryActivity extends AppCompatActivity {
    public static boolean active = false;

    protected abstract String getScreenName();

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
        // A course app without an analytics id has no tracker.
        if (TeeTimeApplication.getAnalyticsID() != null) {
            Tracker tracker = ((TeeTimeApplication) getApplication()).getTracker(TeeTimeApplication.TrackerName.APP_TRACKER);
            tracker.setScreenName(getScreenName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
}
