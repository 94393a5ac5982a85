/*
 * Drives CustomImageActivity end to end. The first test picks a sound, launches the picker and
 * returns a registered content stream as the result. It then checks the stored picture and starts
 * a countdown in MyActivity to see that photo revealed with its sound. The second test checks that
 * a cancelled pick leaves everything unchanged.
 */
package com.raltarix.visualtimer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomImageTest extends AppTest {

    @Test
    public void pickedPhotoAndSoundBecomeTheSelectedCustomPictureThatACountdownReveals() throws Exception {
        CustomImageActivity activity = Robolectric.buildActivity(CustomImageActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.soundSpinner)).setSelection(2);
        // choosePhoto reads nothing from its view argument, so null is enough.
        activity.choosePhoto(null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The host hands back the picked photo as the device's picker would.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Registers the stream so that openInputStream on this URI returns a 48×32 green JPEG.
        shadowOf(activity.getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(jpeg(48, 32, 0x00FF00)));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        String[] images = settings.getCustomPictureImages();
        assertEquals(1, images.length);
        // A width of 48 shows the photo was saved unturned; a 90-degree turn would give 32.
        assertEquals(48, BitmapFactory.decodeFile(images[0]).getWidth());
        assertArrayEquals(new String[]{"splat"}, settings.getCustomPictureSounds());
        // The only entry sits at index 0.
        assertEquals(0, settings.getPictureToShowIndex());
        assertEquals(PictureSettings.PictureMode.kCustom, settings.getPictureMode());
        assertTrue(activity.isFinishing());

        MyActivity timer = Robolectric.buildActivity(MyActivity.class).setup().get();
        idle();
        ((NumberPicker) timer.findViewById(R.id.secondsPicker)).setValue(1);
        // A one-second countdown is started.
        timer.findViewById(R.id.start_btn).performClick();
        ImageView revealed = timer.findViewById(R.id.imageToReveal);
        // The green channel at the centre is within 8 of 0xFF, so the picked green photo is the
        // one revealed.
        assertEquals(0xFF, (pixel(revealed.getDrawable(), 100, 100) >> 8) & 0xFF, 8);
        // The countdown's selection is read through reflection from the private field timerConfig.
        assertEquals("splat", ((common.PictureSelection) field(timer, "timerConfig")).soundName);
    }

    @Test
    public void cancelledPickChangesNothing() {
        CustomImageActivity activity = Robolectric.buildActivity(CustomImageActivity.class).setup().get();
        activity.choosePhoto(null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancel with null data returns early: nothing is stored and the activity does not
        // finish.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(0, settings.getCustomPictureImages().length);
        assertFalse(activity.isFinishing());
    }
}
