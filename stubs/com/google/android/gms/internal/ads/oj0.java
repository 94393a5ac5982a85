// Stand-in for the ads SDK's internal logger.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class oj0 {
    public static void e(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
