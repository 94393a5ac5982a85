// Stand-in for the ads SDK's interstitial ad: "loads" at once and shows a plain full-screen dialog.
package d2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class a_2 {
    private s1.k_2 callback;

    public static void b(Context context, String unitId, s1.f_2 request, b_2 loadCallback) {
        // Always succeeds on the next main-loop turn; the real load fetches an ad and may report
        // failure.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.b(new a_2()));
    }

    public void c(s1.k_2 fullScreenCallback) {
        callback = fullScreenCallback;
    }

    public void e(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(dialog.getContext());
        text.setText("Ad");
        dialog.setContentView(text);
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.b();
            }
        });
        dialog.show();
        if (callback != null) {
            callback.e();
        }
    }
}
