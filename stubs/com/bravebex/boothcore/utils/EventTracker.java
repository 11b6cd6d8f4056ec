// STAND-IN for the analytics service: events are written to the log instead of being sent.
package com.bravebex.boothcore.utils;

import android.util.Log;

public class EventTracker {

    public static void trackEvent(String category, String action, String label) {
        Log.d("EventTracker", category + "/" + action + "/" + label);
    }
}
