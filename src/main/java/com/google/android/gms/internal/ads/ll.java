/*
 * Answers codec queries straight from the platform MediaCodecList: the codec count and per-index
 * info come from it, f() reports false, and a() accepts only the "video/avc" MIME type whatever
 * the capabilities.
 */
package com.google.android.gms.internal.ads;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * {@link jl} implementation that delegates to {@link MediaCodecList}.
 */
/* package */ final class ll implements jl {

  ll(kl ignored) {}

  @Override
  public final int zza() {
    return MediaCodecList.getCodecCount();
  }

  @Override
  public final MediaCodecInfo D(int index) {
    return MediaCodecList.getCodecInfoAt(index);
  }

  @Override
  public final boolean f() {
    return false;
  }

  @Override
  public final boolean a(String mimeType, MediaCodecInfo.CodecCapabilities capabilities) {
    return "video/avc".equals(mimeType);
  }
}
