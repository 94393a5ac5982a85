/*
 * Abstract type with four no-argument methods and two methods that each take an h31 plus a second
 * argument.
 */
package com.google.android.gms.internal.ads;

public abstract class l11
{
    public abstract x31 d();

    public abstract v21 c();

    public abstract v61 e();

    public abstract nv2 f();

    public abstract y11 b( h31 input, z11 config );

    public abstract p01 a( h31 input, v01 config );
}
