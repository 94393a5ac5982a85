// Stand-in for an ads SDK internal delegate.
package com.google.android.gms.internal.ads;

public interface ek0 {
    void h();
}
