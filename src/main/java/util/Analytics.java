package util;

import android.util.Log;

/**
 * Records events in the Android log; there is no analytics service to send them to.
 */
public class Analytics {
    public static void logEvent(String event) {
        Log.i("Analytics", event);
    }
}
