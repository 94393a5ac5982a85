/*
 * Robolectric tests for three classes in this package, each driven through a collaborator the test
 * controls. The first test uses Source, a fake that counts every read and can throw
 * RemoteException, to check both the values passed through and the defaults used on failure. The
 * second registers one AVC decoder with the shadow codec list. The third passes in a counting
 * lambda.
 */
package com.google.android.gms.internal.ads;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdsPiecesTest {

    /** A native image source whose reads either answer or fail, and count how often they are made. */
    static class Source implements n00 {
        /**
         * When set, every read throws RemoteException after it has been counted.
         */
        final boolean fail;
        /**
         * Counts every call, failed ones included, so the test can see how many reads the wrapper
         * makes.
         */
        int reads;
        /**
         * One fixed instance, so assertSame can prove that this very object comes back through the
         * wrapper.
         */
        final Drawable drawable = new ColorDrawable(0xFF00FF00);

        Source(boolean fail) {
            this.fail = fail;
        }

        /**
         * Shared by all five getters; the count is raised before the throw.
         */
        private void read() throws RemoteException {
            reads++;
            if (fail) {
                throw new RemoteException("gone");
            }
        }

        public IObjectWrapper d() throws RemoteException {
            read();
            return ObjectWrapper.wrap(drawable);
        }

        public Uri b() throws RemoteException {
            read();
            return Uri.parse("https://example.invalid/image.png");
        }

        /**
         * The values 2.5, 320 and 200 are distinct, so a mixed-up getter would fail an assertion.
         */
        public double a() throws RemoteException {
            read();
            return 2.5;
        }

        public int f() throws RemoteException {
            read();
            return 320;
        }

        public int c() throws RemoteException {
            read();
            return 200;
        }
    }

    @Test
    public void nativeImageReadsEachValueOnceAndDefaultsOnRemoteFailure() {
        Source source = new Source(false);
        o00 image = new o00(source);
        image.getDrawable();
        image.getWidth();
        // A count of five after only two getter calls requires all five source values to be
        // fetched up front, not one per getter call.
        assertEquals(5, source.reads);
        assertSame(source.drawable, image.getDrawable());
        assertEquals("https://example.invalid/image.png", image.getUri().toString());
        assertEquals(2.5, image.getScale(), 0);
        assertEquals(320, image.getWidth());
        assertEquals(200, image.getHeight());

        // With every read failing, the wrapper is expected to fall back to null drawable and URI,
        // a scale of 1.0, and a width and height of -1.
        o00 failed = new o00(new Source(true));
        assertNull(failed.getDrawable());
        assertNull(failed.getUri());
        assertEquals(1.0, failed.getScale(), 0);
        assertEquals(-1, failed.getWidth());
        assertEquals(-1, failed.getHeight());
    }

    @Test
    public void codecListNamesTheDeviceCodecsAndSuitsOnlyAvc() {
        MediaCodecInfo avc = MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 320, 240))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build();
        ShadowMediaCodecList.addCodec(avc);
        // After one registered decoder, the test expects one entry with that name, acceptance of
        // video/avc with no capabilities given, and refusal of video/hevc even when AVC
        // capabilities are passed.
        ll codecs = new ll(new kl());
        assertEquals(1, codecs.zza());
        assertEquals("test.avc.decoder", codecs.D(0).getName());
        assertTrue(codecs.a("video/avc", null));
        assertFalse(codecs.a("video/hevc", avc.getCapabilitiesForType("video/avc")));
    }

    @Test
    public void flagCallbackForwardsToTheDelegate() {
        // A one-element array serves as the counter because the lambda cannot assign a captured
        // local variable.
        int[] calls = {0};
        ll1 forwarder = new ll1(() -> calls[0]++);
        // Both true and false reach the delegate, so the count is 2.
        forwarder.E(true);
        forwarder.E(false);
        assertEquals(2, calls[0]);
    }
}
