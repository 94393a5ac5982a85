// Stand-in for the ads SDK's banner view: a plain view that reserves the banner area; no ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** destroy */
    public void a() {
    }

    /** load */
    public void b(s1.f_2 request) {
    }

    /** pause */
    public void c() {
    }

    /** resume */
    public void d() {
    }
}
