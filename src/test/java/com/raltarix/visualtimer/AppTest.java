package com.raltarix.visualtimer;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.android.billingclient.api.a_2;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What every test starts from: a fresh billing singleton, an empty store and describable media. */
public abstract class AppTest {
    protected Application app;
    protected PictureSettings settings;

    @Before
    public void resetApp() throws Exception {
        setField(UpgradeManager.class, null, "instance", null);
        setField(MyActivity.class, null, "adShown", false);
        a_2.purchases.clear();
        a_2.prices.clear();
        a_2.lostConnections = 0;
        // The host's part: the fake media that MediaPlayer.create opens. It lasts an hour, since the
        // host's looping playback doubles its events on every loop.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        app = RuntimeEnvironment.getApplication();
        settings = new PictureSettings(app);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static boolean logged(String message) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(message));
    }

    static int pixel(Drawable drawable, int x, int y) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(x, y) & 0xFFFFFF;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    static void setField(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
