/*
 * Checks the camera screen that takes a mask photo. When two cameras are listed, it hides the
 * action bar, shows the switch button and puts one view in the preview layout. Handing its stored
 * picture callback a JPEG makes it save the photo turned upright, append it to the stored mask
 * images, select it, switch to mask mode and finish. When only one camera is listed, the switch is
 * hidden and camera 0 is opened.
 */
package com.raltarix.visualtimer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MaskMakerTest extends AppTest {

    @Test
    public void takenPhotoIsSavedUprightAddedSelectedAndMasksModeOn() throws Exception {
        // One photo is stored beforehand, so the new photo must be appended at index 1 rather than
        // replace the list.
        settings.saveCustomMaskImages(new String[]{photoFile("old", 0xFF0000)});
        // Listing two cameras is what makes the switch button visible; the one-camera test below
        // shows it gone.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        ChoseMaskImageActivity activity = Robolectric.buildActivity(ChoseMaskImageActivity.class).setup().get();
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switchCameraButton).getVisibility());
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildCount());

        // The device hands the picture callback the JPEG it took (front camera: turned 270 degrees).
        Camera.PictureCallback callback = field(activity, "pictureCallback");
        callback.onPictureTaken(jpeg(40, 20, 0x0000FF), field(activity, "camera"));

        String[] photos = settings.getCustomMaskImages();
        assertEquals(2, photos.length);
        Bitmap saved = BitmapFactory.decodeFile(photos[1]);
        // The 40 by 20 JPEG comes back 20 wide and 40 high, so the saved file has width and height
        // swapped by the quarter turn.
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertEquals(1, settings.getCustomMaskPictureIndex());
        assertEquals(PictureSettings.PictureMode.kMasks, settings.getPictureMode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneCameraHidesTheSwitchAndOpensThatCamera() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ChoseMaskImageActivity activity = Robolectric.buildActivity(ChoseMaskImageActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.switchCameraButton).getVisibility());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }
}
