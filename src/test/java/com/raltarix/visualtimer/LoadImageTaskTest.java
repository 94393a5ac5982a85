/*
 * Checks that LoadImageTask applies a decoded image only when the view's tag still names the same
 * source, and only then makes the view visible.
 */
package com.raltarix.visualtimer;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LoadImageTaskTest extends AppTest {
    @Test
    public void appliesOnlyAResultTheViewStillWaitsFor() throws Exception {
        ImageView view = new ImageView(app);
        view.setVisibility(View.INVISIBLE);
        // The tag names flower while the task loads sun, so the result is dropped: no drawable is
        // set and the view stays invisible.
        view.setTag(R.drawable.flower);
        new LoadImageTask(app, R.drawable.sun).executeOnExecutor(Runnable::run, view);
        idle();
        assertNull(view.getDrawable());
        assertEquals(View.INVISIBLE, view.getVisibility());

        new LoadImageTask(app, R.drawable.flower).executeOnExecutor(Runnable::run, view);
        idle();
        assertEquals(0xE85D9E, pixel(view.getDrawable(), 1, 1));
        // The flower drawable arrives 24 pixels wide.
        assertEquals(24, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        String path = photoFile("photo", 0x0000FF);
        view.setTag(path);
        new LoadImageTask(path).executeOnExecutor(Runnable::run, view);
        idle();
        // The 64-pixel photo file arrives 16 pixels wide, and the matching tag makes the view
        // visible.
        assertEquals(16, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
