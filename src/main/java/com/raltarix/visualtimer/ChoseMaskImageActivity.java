/*
 * Shows a live camera preview and takes a photo that becomes a new custom mask image. onResume
 * opens the camera with the current cameraId and adds a CameraPreview surface to camera_preview,
 * and onPause releases it, so the camera is held only while the activity is in front. takePicture
 * hands the JPEG bytes to pictureCallback. The callback saves them through ImageStorage, rotated
 * for the camera in use, then appends the path to the saved mask list, selects it, sets the
 * picture mode to masks and closes the activity.
 */
package com.raltarix.visualtimer;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import util.ImageStorage;

public class ChoseMaskImageActivity extends AppCompatActivity {
    private PictureSettings settings;

    /**
     * Index passed to Camera.open. It starts at 1 (0 on a device with one camera), and the picture
     * callback rotates images from camera 1 by 270 degrees and from any other camera by 90.
     */
    private int cameraId =  1;
    /**
     * Camera held by the activity; it is null while released or after a failed open.
     */
    private Camera camera;
    
    /**
     * SurfaceView that sends a camera's preview to its surface and restarts the preview each time
     * the surface changes.
     */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private String tag =   "CameraPreview";
        private Camera camera;
        private SurfaceHolder holder;

        public CameraPreview(Context context, Camera camera) {
            super(context);
            this.camera =   camera;
            holder =   getHolder();
            holder.addCallback(this);
        }

        public void surfaceCreated(SurfaceHolder holder) {
            try {
            	// The preview is turned 90 degrees for every camera, while saved images are turned
            	// 270 or 90 degrees in pictureCallback.
            	camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                Log.d(tag, "Error setting camera preview: " + e.getMessage());
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // empty. Take care of releasing the Camera preview in your activity.
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // With no surface there is nothing to draw on, so the restart is skipped.
            if (this.holder.getSurface() == null) {
                // preview surface does not exist
                return;
            }

            // stop preview before making changes
            try {
                // The preview must be stopped before it is pointed at the changed surface; a
                // failure here only means no preview was running.
                camera.stopPreview();
            } catch (Exception e) {
                // ignore: tried to stop a non-existent preview
            }

            // start preview with new settings
            try {
                camera.setPreviewDisplay(this.holder);
                camera.startPreview();

            } catch (Exception e) {
                Log.d(tag, "Error starting camera preview: " + e.getMessage());
            }
        }
    }

    private CameraPreview preview;
    
    /**
     * Receives the JPEG bytes passed as the third argument to camera.takePicture.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            String path;

            // Each file is named "Mask" plus the current time in milliseconds, which gives every
            // capture its own name.
            if (cameraId == 1)
                path = ImageStorage.saveImage(ChoseMaskImageActivity.this, data, "Mask" + new Date().getTime(), 270);
            else
                path = ImageStorage.saveImage(ChoseMaskImageActivity.this, data, "Mask" + new Date().getTime(), 90);

            // The saved array is copied into a list so the new path can be appended. With 2 masks
            // already saved, the new path lands at index 2, which becomes the selected mask index.
            ArrayList<String> imageList = new ArrayList<String>(Arrays.asList(settings.getCustomMaskImages()));
            imageList.add(path);

            String[] updated = new String[imageList.size()];
            imageList.toArray(updated);

            settings.saveCustomMaskImages(updated);
            settings.setCustomMaskPictureIndex(imageList.size() - 1);
            settings.setPictureMode(PictureSettings.PictureMode.kMasks);

            ChoseMaskImageActivity.this.finish();
        }
    };
    
    /**
     * Releases the camera and removes the preview view along with it, so the next openCamera
     * starts from an empty frame; it does nothing when no camera is open.
     */
    private void releaseCamera(){
        if (camera != null){
        	camera.release();        // release the camera for other applications
            camera =   null;
            FrameLayout preview = findViewById(R.id.camera_preview);
            preview.removeAllViews();
            this.preview =   null;
        }
    }    

    private void openCamera(){
    	try {
    		// Releasing first lets switchCamera reopen with the other id without holding two
    		// cameras at once.
    		releaseCamera();
            camera =   Camera.open(cameraId);
            preview =   new CameraPreview(this, camera);
            FrameLayout previewFrame = findViewById(R.id.camera_preview);
            previewFrame.addView(preview);
    	}
    	catch (Exception e) {
    		Log.e(getString(R.string.app_name), "failed to open Camera");
    		e.printStackTrace();
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_mask_image);
        settings = new PictureSettings(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // With one camera or none, the switch button is hidden and id 0 is used.
        if (Camera.getNumberOfCameras() > 1) {
        	//has multiple cameras
        	findViewById(R.id.switchCameraButton).setVisibility(View.VISIBLE);
        	Log.d(getString(R.string.app_name), "multiple cameras available: " + Camera.getNumberOfCameras());
        }
        else {
        	//has one or no cameras
        	findViewById(R.id.switchCameraButton).setVisibility(View.GONE);
        	cameraId = 0;
        }
    }

    /**
     * The camera is released on every pause and reopened in onResume.
     */
    protected void onPause() {
        super.onPause();
        // when on Pause, release camera in order to be used from other
        // applications
        releaseCamera();
    }

    protected void onResume() {
        super.onResume();
        openCamera();
    }    
    
    /**
     * Toggles between ids 0 and 1 and reopens; the button for this is visible only when more than
     * one camera exists.
     */
    public void switchCamera(View view){
        //open the next camera
        if (cameraId == 0)
        {
            cameraId =   1;
        }
        else
        {
            cameraId =   0;
        }
        openCamera();
    }
    
    /**
     * Set while a capture is in progress so that a second tap doesn't call takePicture again.
     */
    private boolean capturing =  false;

    public void takePicture(View view) {
    	if (capturing)
    		return;
    	capturing = true;
        Log.e("TEST", "Click");
        // If the camera was never opened or failed to open, one more attempt is made before
        // capturing.
        if (camera == null) {
            openCamera();
            if (camera == null) {
                // Still no camera (busy or failed): let a later tap try again.
                capturing = false;
                return;
            }
        }

        camera.takePicture(null, null, pictureCallback);
    }
}
