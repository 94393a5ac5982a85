/*
 * Forwards each E call to the wrapped ek0 by calling its h(), ignoring the boolean.
 */
package com.google.android.gms.internal.ads;

public final class ll1 implements fr0 {
    public ll1(ek0 delegate) {
        this.f = delegate;
    }

    public final ek0 f;

    @Override
    public final void E( boolean value ) {
        f.h();
    }
}
