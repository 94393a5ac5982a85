package com.google.android.gms.internal.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class o00 extends nativeads.NativeImage {
    private final Drawable b;
    private final n00 a;
    private final double d;
    private final Uri c;
    private final int e;
    private final int f;

    /**
     * Each value is read once from source and stored in final fields, so later changes in source
     * are not seen. A RemoteException is logged and leaves that value at its default.
     */
    public o00(n00 source) {
        // Stays null if source.d() returns null or throws.
        Drawable drawable = null;
        this.a = source;
        try {
            IObjectWrapper wrapped = source.d();
            if (wrapped != null) {
                drawable = ObjectWrapper.unwrap(wrapped);
            }
        } catch ( RemoteException e ) {
            oj0.e( "", e );
        }
        this.b = drawable;
        Uri uri = null;
        try {
            uri = this.a.b();
        } catch ( RemoteException e ) {
            oj0.e("", e);
        }
        this.c = uri;
        // Falls back to 1.0 when the read fails.
        double scale = 1.0d;
        try {
            scale = this.a.a();
        } catch ( RemoteException e ) {
            oj0.e("", e);
        }
        this.d = scale;
        // -1 marks a width or height that could not be read.
        int width = -1;
        try {
            // Width comes from f() and height from c().
            width = this.a.f();
        } catch ( RemoteException e ) {
            oj0.e( "", e );
        }
        this.e = width;
        int height = -1;
        try {
            height = this.a.c();
        } catch ( RemoteException e ) {
            oj0.e( "", e );
        }
        this.f = height;
    }

    @Override
    public final Drawable getDrawable() {
        return this.b;
    }

    @Override
    public final double getScale() {
        return this.d;
    }

    @Override
    public final Uri getUri() {
        return this.c;
    }

    @Override
    public final int getHeight() {
        return this.f;
    }

    @Override
    public final int getWidth() {
        return this.e;
    }
}
