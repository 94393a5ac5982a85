/*
 * Adapts an n00 source into a NativeImage by reading its drawable wrapper, URI, scale, width and
 * height once in the constructor and caching them in final fields, so the getters never call back
 * into the source. Each read is guarded on its own: a RemoteException from one read goes to oj0.e
 * and leaves that value at its fallback, while the later reads still run.
 */
package com.google.android.gms.internal.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class o00 extends nativeads.NativeImage {
    private final Drawable drawable;
    private final n00 source;
    private final double scale;
    private final Uri uri;
    private final int width;
    private final int height;

    public o00(n00 source) {
        Drawable drawable = null;
        this.source = source;
        try {
            IObjectWrapper wrapped = source.d();
            // A null wrapper is never unwrapped, so drawable stays null.
            if (wrapped != null) {
                drawable = ObjectWrapper.unwrap(wrapped);
            }
        } catch ( RemoteException e ) {
            oj0.e( "", e );
        }
        this.drawable = drawable;
        Uri uri = null;
        try {
            uri = this.source.b();
        } catch ( RemoteException e ) {
            oj0.e("", e);
        }
        this.uri = uri;
        // Fallbacks when the source throws: scale 1.0 here, and width and height -1 below.
        double scale = 1.0d;
        try {
            scale = this.source.a();
        } catch ( RemoteException e ) {
            oj0.e("", e);
        }
        this.scale = scale;
        int width = -1;
        try {
            width = this.source.f();
        } catch ( RemoteException e ) {
            oj0.e( "", e );
        }
        this.width = width;
        int height = -1;
        try {
            height = this.source.c();
        } catch ( RemoteException e ) {
            oj0.e( "", e );
        }
        this.height = height;
    }

    @Override
    public final Drawable getDrawable() {
        return this.drawable;
    }

    @Override
    public final double getScale() {
        return this.scale;
    }

    @Override
    public final Uri getUri() {
        return this.uri;
    }

    @Override
    public final int getHeight() {
        return this.height;
    }

    @Override
    public final int getWidth() {
        return this.width;
    }
}
