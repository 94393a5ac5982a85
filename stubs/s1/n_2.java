// Stand-in for the ads SDK's entry point: takes the request configuration and reports initialisation.
package s1;

import android.content.Context;

public class n_2 {
    public interface Listener {
        void a(y1.b_2 status);
    }

    public static void b(s_2 requestConfiguration) {
    }

    public static void a(Context context, Listener listener) {
        listener.a(new y1.b_2());
    }
}
