// Stand-in for the Flurry analytics agent (not the library): every call only writes to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    /**
     * The API key is never read, so any key passes here; the real agent uses it to start a
     * reported session.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession " + context.getClass().getSimpleName());
    }

    public static void setUseHttps(boolean useHttps) {
        Log.d(TAG, "setUseHttps " + useHttps);
    }

    public static void logEvent(String event) {
        Log.d(TAG, "logEvent " + event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.d(TAG, "logEvent " + event + " " + params);
    }

    public static void logEvent(String event, boolean timed) {
        Log.d(TAG, "logEvent " + event + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String event) {
        Log.d(TAG, "endTimedEvent " + event);
    }
}
