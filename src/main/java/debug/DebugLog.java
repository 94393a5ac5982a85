/*
 * Writes messages to the Android debug log under the tag VisualTimer.
 */
package debug;

import android.util.Log;

public class DebugLog {
    public static void log(String message) {
        Log.d("VisualTimer", message);
    }
}
