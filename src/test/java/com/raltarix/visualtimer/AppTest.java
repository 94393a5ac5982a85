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
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
        // LoadImageTask decodes inline, so no background decode races a test (the host's decoder
        // would bring back a file deleted under it).
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        settings = new PictureSettings(app);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A solid-colour photo file, as a camera or a picture picker would give one. */
    byte[] jpeg(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000 | colour);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    String photoFile(String name, int colour) throws Exception {
        java.io.File file = new java.io.File(app.getFilesDir(), name + ".jpg");
        java.nio.file.Files.write(file.toPath(), jpeg(64, 64, colour));
        return file.getPath();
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
