// Stand-in for an ads SDK internal callback taking a flag.
package com.google.android.gms.internal.ads;

public interface fr0 {
    void E(boolean value);
}
