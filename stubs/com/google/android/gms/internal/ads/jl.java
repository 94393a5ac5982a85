// Stand-in for the ads SDK's media codec list interface.
package com.google.android.gms.internal.ads;

import android.media.MediaCodecInfo;

public interface jl {
    int zza();

    MediaCodecInfo D(int index);

    boolean f();

    boolean a(String mimeType, MediaCodecInfo.CodecCapabilities capabilities);
}
