// Stand-in for the Flurry analytics library (com.flurry.android.FlurryAgent), not the real one:
// the members the app calls, doing nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean logEnabled) {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onError(String errorId, String message, Throwable exception) {
    }
}
