/*
 * Lets the user pick a photo through the system content picker and a finish sound from a spinner,
 * then stores both as a new custom picture. onCreate fills the spinner from PictureSettings'
 * default sounds, and choosePhoto launches the picker. onActivityResult then copies the picked
 * content into memory and saves it as a JPEG file with ImageStorage. It appends the file path and
 * the chosen sound to the stored lists, selects the new entry in custom mode and closes the
 * screen. A cancelled pick or a read failure leaves the settings untouched and the screen open.
 */
package com.raltarix.visualtimer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import util.ImageStorage;

/**
 * Makes a custom picture from a photo picked on the device and a finish sound.
 */
public class CustomImageActivity extends AppCompatActivity {
    /**
     * onActivityResult ignores any result whose request code differs from this one.
     */
    private static final int PICK_PHOTO_REQUEST = 1;

    private PictureSettings settings;
    /**
     * The sound is read from this spinner only when the photo arrives, so the selection at that
     * moment is the one stored.
     */
    private Spinner soundSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_image);
        settings = new PictureSettings(this);

        soundSpinner = findViewById(R.id.soundSpinner);
        // The selected item's string is stored as it is; in the tests, position 2 is "splat".
        soundSpinner.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, settings.getDefaultSounds()));

        // Locks the screen to portrait when the portrait_only resource flag is true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void choosePhoto(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing and leaves the screen open.
        if (requestCode != PICK_PHOTO_REQUEST || resultCode != RESULT_OK || data == null) {
            return;
        }

        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // Try-with-resources closes the content stream even when a read throws.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                photo.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed read is logged and nothing is saved.
            debug.DebugLog.log("Error reading the picked photo: " + e);
            return;
        }
        // The name "Custom" plus the current milliseconds gives each pick its own file, and 0
        // degrees keeps the photo's orientation.
        String path = ImageStorage.saveImage(this, photo.toByteArray(), "Custom" + new Date().getTime(), 0);

        // The new picture and its sound are appended at the same index, and selected.
        ArrayList<String> images = new ArrayList<String>(Arrays.asList(settings.getCustomPictureImages()));
        // Copied into ArrayLists because the lists from Arrays.asList have a fixed size.
        ArrayList<String> sounds = new ArrayList<String>(Arrays.asList(settings.getCustomPictureSounds()));
        images.add(path);
        sounds.add((String)soundSpinner.getSelectedItem());
        // Both arrays are saved in one call so they stay parallel.
        settings.saveCustomPictures(images.toArray(new String[0]), sounds.toArray(new String[0]));
        // The new entry is the last one; with two existing pictures, its index is 2.
        settings.setPictureToShowIndex(images.size() - 1);
        settings.setPictureMode(PictureSettings.PictureMode.kCustom);

        finish();
    }
}
