package common;

import android.app.Activity;

/**
 * Keeps one interstitial ad loaded so that it can be shown when the timer's own one is missing.
 */
public class AdsHelper {
    private static d2.a_2 loadedAd;

    public static void init(final Activity activity, final boolean showWhenLoaded) {
        d2.a_2.b(activity, "YOUR_AD_UNIT_ID", new s1.f_2.a_2().c(), new d2.b_2() {
            @Override
            public void a(s1.l_2 loadAdError) {
                debug.DebugLog.log("ERROR: failed to load interstitial: " + loadAdError);
                loadedAd = null;
            }

            @Override
            public void b(d2.a_2 ad) {
                loadedAd = ad;
                if (showWhenLoaded) {
                    showAd(activity);
                }
            }
        });
    }

    /**
     * Shows the kept ad, if one has loaded, and loads the next.
     */
    public static void showAd(Activity activity) {
        if (loadedAd != null) {
            d2.a_2 ad = loadedAd;
            loadedAd = null;
            ad.e(activity);
        }
        init(activity, false);
    }
}
