/*
 * Sets up process-wide state at app start. onCreate creates the event bus, stores the application
 * context in a static field, applies a StrictMode VM policy built with no options and starts
 * Flurry. The static getters return null until onCreate has run, and getAnalyticsID needs
 * getContext, so it depends on that order. getTracker creates Google Analytics trackers on demand
 * with the ID from getAnalyticsID.
 */
package cz.seltevex.teetimebase;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Bus;

import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.miniapps.App;

import java.util.HashMap;

public class TeeTimeApplication extends Application {
    public enum TrackerName {
        APP_TRACKER

    }

    private static String analyticsIDCasche;
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    private static Context mContext;

    private static Bus eventBus;

    @Override
    public void onCreate() {
        super.onCreate();
        eventBus = new Bus();
        mContext = getApplicationContext();

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, AppController.getFlurryKey());
    }

    public static Context getContext(){
        return mContext;
    }

    public static Bus getEventBus(){
        return eventBus;
    }

    /**
     * Synchronized so that concurrent callers share one tracker per TrackerName instead of each
     * creating one.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            Tracker t = GoogleAnalytics.getInstance(this).newTracker(getAnalyticsID());
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    /**
     * Caches the first ID it resolves in a static field. A course app with an empty ID gets null
     * and nothing is cached, so the lookup repeats on the next call.
     */
    public static String getAnalyticsID() {
        if (analyticsIDCasche != null) {
            return analyticsIDCasche;
        }

        if (!new SettingManager(getContext()).isCourseApp()) {
            analyticsIDCasche = PROPERTY_ID;
        } else {
            String analyticsID = App.getInstance(getContext()).getAnalyticsID();

            if (TextUtils.isEmpty(analyticsID)) {
                return null;
            }
            analyticsIDCasche = analyticsID;
        }

        return analyticsIDCasche;
    }
}
