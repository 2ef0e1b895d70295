// Stand-in for Flurry analytics' FlurryAgent: events are written to the Android log.
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "logEvent: " + eventId);
    }
}
