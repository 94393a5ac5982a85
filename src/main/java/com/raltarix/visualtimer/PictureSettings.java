/*
 * Keeps the timer's picture, sound and display options in the app's default SharedPreferences and
 * builds the picture to show from them. The picture mode is stored as an enum ordinal beside an
 * index into that mode's list, where -1 means pick at random. Custom pictures with their sounds,
 * and custom mask images, are stored as JSON arrays of strings. The standard and locked picture
 * lists come from string-array resources, split by which packs the UpgradeManager reports as
 * owned. Because of that split, clampPictureIndex must run before a stored index is used, as
 * chooseRandomPicture does.
 */
package com.raltarix.visualtimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class PictureSettings {
    private Context context;

    public PictureSettings(Context c) {
        this.context = c;
    }

    /**
     * Modes are saved by ordinal, so reordering or inserting constants changes the meaning of
     * saved settings, and an ordinal outside the array makes getPictureMode throw.
     */
    enum PictureMode {
        kStandard,
        kCustom,
        kMasks
    }

    public void setSneakyPauseOn(boolean isOn) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory value at once and writes to disk in the background.
        prefs.edit().putBoolean("IS_SNEAKY_PAUSE_ON", isOn).apply();
    }

    /**
     * Resets stored indexes that no longer fit their lists. An out-of-range picture index becomes
     * -1 (random), and a custom or masks mode whose custom list is empty falls back to standard
     * mode. For example, in standard mode with index 40 and 30 owned pictures, the index becomes
     * -1.
     */
    public void clampPictureIndex(UpgradeManager billing) {
        // insure that indexes are within range (may have changed due to purchase)
        int pictureToShowIndex = getPictureToShowIndex();
        PictureMode pictureToShowMode = getPictureMode();
        switch (pictureToShowMode) {
            case kStandard: {
                if (pictureToShowIndex >= getStandardPictures(billing).length) {
                    setPictureToShowIndex(-1);
                }
                break;
            }
            case kCustom: {
                String[] customItems = getCustomPictureImages();
                if (customItems.length > 0) {
                    if (pictureToShowIndex >= customItems.length) {
                        setPictureToShowIndex(-1);
                    }
                } else {
                    setPictureToShowIndex(-1);
                    setPictureMode(PictureMode.kStandard);
                }
                break;
            }
            // The mask index is checked against the mask list, while the chosen custom mask image
            // index is reset to 0 on its own. With no custom mask images at all, masks mode is
            // dropped, because chooseRandomPicture reads one of those images.
            case kMasks: {
                if (pictureToShowIndex >= getMasks().length) {
                    setPictureToShowIndex(-1);
                }
                int index = getCustomMaskPictureIndex();
                String[] items = getCustomMaskImages();
                if (items.length > 0) {
                    if (index >= items.length) {
                        setCustomMaskPictureIndex(0);
                    }
                } else {
                    setPictureToShowIndex(-1);
                    setPictureMode(PictureMode.kStandard);
                    setCustomMaskPictureIndex(0);
                }
                break;
            }
        }
    }

    public String[] getBasicBackgrounds() {
        return context.getResources().getStringArray(R.array.basicBackgrounds);
    }

    public String getBackgroundToShow() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("BACKGROUND_TO_SHOW", "automatic");
    }

    public String[] getDefaultSounds() {
        // A new array is built on each call, so a caller changing it affects no one else.
        String[] defaultSounds = {"horn", "gentle", "splat", "robot", "drum", "telephone"};
        return defaultSounds;
    }

    public String[] getCustomPictureImages() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored text is parsed as a JSON array and each element is cast to String. Text that
        // fails to parse is logged and reported to Crashlytics, and an empty array is returned.
        String customImagesJsonString = prefs.getString("CUSTOM_PICTURE_IMAGES", "");
        try {
            JSONArray jsArray = new JSONArray(customImagesJsonString);
            String[] stringArray = new String[jsArray.length()];
            for (int i = 0; i < jsArray.length(); i++) {
                stringArray[i] = (String) jsArray.get(i);
            }
            return stringArray;
        } catch (JSONException e) {
            debug.DebugLog.log("Error converting custom pictures stored JSON array back into Java String array");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return new String[0];
    }

    public String[] getCustomPictureSounds() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Parsed the same way as the images; index i here is the sound for custom picture i, kept
        // in step by saveCustomPictures.
        String customSoundsJsonString = prefs.getString("CUSTOM_PICTURE_SOUNDS", "");
        try {
            JSONArray jsArray = new JSONArray(customSoundsJsonString);
            String[] stringArray = new String[jsArray.length()];
            for (int i = 0; i < jsArray.length(); i++) {
                stringArray[i] = (String) jsArray.get(i);
            }
            return stringArray;
        } catch (JSONException e) {
            debug.DebugLog.log("Error converting custom sounds stored JSON array back into Java String array");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return new String[0];
    }

    /**
     * Builds the picture, display name, sound, optional mask image and particle effect for the
     * next run. After clamping, a stored index picks that entry of the current mode's list; -1
     * picks a random entry and labels it with the mode's random-selection text.
     */
    public common.PictureSelection chooseRandomPicture(UpgradeManager billing) {
        common.PictureSelection selection = new common.PictureSelection();

        // Must come first: it brings an out-of-range stored index back to -1 before the list is
        // indexed below. It also leaves custom or masks mode when their custom list is empty.
        clampPictureIndex(billing);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String choosePictureLabel = "Random selection from picture packs";
        PictureMode pictureMode = getPictureMode();
        String[] filteredPictures = new String[0];
        switch (pictureMode) {
            case kStandard: {
                filteredPictures = getStandardPictures(billing);
                choosePictureLabel = "Random selection from picture packs";
                break;
            }
            case kCustom: {
                filteredPictures = getCustomPictureImages();
                choosePictureLabel = "Random selection from custom section";
                break;
            }
            case kMasks: {
                choosePictureLabel = "Random selection from masks section";
                filteredPictures = getMasks();
                break;
            }
        }
        int pictureToShowIndex = getPictureToShowIndex();
        if (pictureToShowIndex >= 0) {
            selection.pictureName = filteredPictures[pictureToShowIndex];
            if (pictureMode == PictureMode.kMasks) {
                // For example, a mask named "a_b" is shown as "a b"; custom pictures get a 1-based
                // label, so index 2 shows "Custom 3".
                selection.displayName = selection.pictureName.replace("_", " ");
            } else if (pictureMode == PictureMode.kCustom) {
                selection.displayName = "Custom " + (pictureToShowIndex + 1);
            } else {
                selection.displayName = selection.pictureName;
            }
        } else {
            // nextInt returns a value from 0 to length-1, so the loop body runs once, and an empty
            // list makes nextInt throw IllegalArgumentException. The chosen index is kept so the
            // custom sound below matches the picture.
            int i = -1;
            while (i < 0) {
                Random random = new Random();
                i = random.nextInt(filteredPictures.length);
            }
            pictureToShowIndex = i;
            selection.displayName = choosePictureLabel;
            selection.pictureName = filteredPictures[i];
        }

        // The mask image path comes from the custom mask list at its own stored index, whichever
        // mask was picked above.
        if (pictureMode == PictureMode.kMasks) {
            int index = getCustomMaskPictureIndex();
            String filePath = getCustomMaskImages()[index];
            selection.maskImagePath = filePath;
        }

        // Standard pictures use a sound of the same name, custom pictures use the sound saved at
        // the same index, and masks get a random default sound.
        if (pictureMode == PictureMode.kStandard) {
            selection.soundName = selection.pictureName;
        } else if (pictureMode == PictureMode.kCustom) {
            String[] sounds = getCustomPictureSounds();
            selection.soundName = sounds[pictureToShowIndex];
        } else if (pictureMode == PictureMode.kMasks) {
            String[] defaultSounds = getDefaultSounds();
            int soundIndex = new Random().nextInt(defaultSounds.length);
            selection.soundName = defaultSounds[soundIndex];
        }

        // The first pack whose resource array holds the picture name decides the effect; names
        // found in none of them keep the star effect.
        selection.particleEffect = "star_particle";
        if (Arrays.asList(context.getResources().getStringArray(R.array.basicPictures)).contains(selection.pictureName)) {
            selection.particleEffect = "star_particle";
        } else if (Arrays.asList(context.getResources().getStringArray(R.array.Ocean)).contains(selection.pictureName)) {
            selection.particleEffect = "fish_confetti";
        } else if (Arrays.asList(context.getResources().getStringArray(R.array.Transport)).contains(selection.pictureName)) {
            selection.particleEffect = "car_confetti";
        } else if (Arrays.asList(context.getResources().getStringArray(R.array.Animals)).contains(selection.pictureName)) {
            selection.particleEffect = "animal_confetti";
        } else if (Arrays.asList(context.getResources().getStringArray(R.array.Cartoon)).contains(selection.pictureName)) {
            selection.particleEffect = "cartoon_confetti";
        }

        return selection;
    }

    public int getCustomMaskPictureIndex() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("SETTINGS_CUSTOM_MASK_PICTURE_INDEX", 0);
    }

    public int getPictureToShowIndex() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to -1, so until an index is saved the picture is chosen at random.
        return prefs.getInt("SETTINGS_PICTURE_TO_SHOW_INDEX", -1);
    }

    public String[] getMasks() {
        return context.getResources().getStringArray(R.array.Masks);
    }

    public String[] getCustomMaskImages() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored like the custom pictures but under its own key. A parse failure likewise gives an
        // empty array, which clampPictureIndex treats as no custom masks, so masks mode is
        // dropped.
        String customImagesJsonString = prefs.getString("SETTINGS_CUSTOM_MASK_IMAGES", "");
        try {
            JSONArray jsArray = new JSONArray(customImagesJsonString);
            String[] stringArray = new String[jsArray.length()];
            for (int i = 0; i < jsArray.length(); i++) {
                stringArray[i] = (String) jsArray.get(i);
            }
            return stringArray;
        } catch (JSONException e) {
            debug.DebugLog.log("Error converting custom mask images stored JSON array back into Java String array");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return new String[0];
    }

    public PictureMode getPictureMode() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int index = prefs.getInt("SETTINGS_PICTURE_TO_SHOW_MODE", PictureMode.kStandard.ordinal());
        return PictureMode.values()[index];
    }

    /**
     * Lists unlocked pictures in a fixed order: the basic pictures, then each pack that is owned
     * or covered by premium. The Ocean pack is unlocked by either the remove-ads purchase or
     * premium. Stored standard indexes point into this list, so a change in ownership can change
     * which picture an index names.
     */
    public String[] getStandardPictures(UpgradeManager billing) {
        ArrayList<String> pics = new ArrayList<>();
        pics.addAll(Arrays.asList(context.getResources().getStringArray(R.array.basicPictures)));
        if (billing.isRemoveAdsOwned() || billing.isPremiumOwned()) {
            pics.addAll(Arrays.asList(context.getResources().getStringArray(R.array.Ocean)));
        }
        if (billing.isTransportPackOwned() || billing.isPremiumOwned()) {
            pics.addAll(Arrays.asList(context.getResources().getStringArray(R.array.Transport)));
        }
        if (billing.isAnimalsPackOwned() || billing.isPremiumOwned()) {
            pics.addAll(Arrays.asList(context.getResources().getStringArray(R.array.Animals)));
        }
        if (billing.isCartoonPackOwned() || billing.isPremiumOwned()) {
            pics.addAll(Arrays.asList(context.getResources().getStringArray(R.array.Cartoon)));
        }
        return pics.toArray(new String[pics.size()]);
    }

    /**
     * The complement of getStandardPictures: each pack appears here exactly when it is missing
     * there, in the same pack order, so the chooser grid lists unlocked pictures before locked
     * ones with no overlap. Basic pictures are never locked.
     */
    public String[] getLockedPictures(UpgradeManager billing) {
        ArrayList<String> pics = new ArrayList<>();
        if (!billing.isRemoveAdsOwned() && !billing.isPremiumOwned()) {
            pics.addAll(Arrays.asList(context.getResources().getStringArray(R.array.Ocean)));
        }
        if (!billing.isTransportPackOwned() && !billing.isPremiumOwned()) {
            pics.addAll(Arrays.asList(context.getResources().getStringArray(R.array.Transport)));
        }
        if (!billing.isAnimalsPackOwned() && !billing.isPremiumOwned()) {
            pics.addAll(Arrays.asList(context.getResources().getStringArray(R.array.Animals)));
        }
        if (!billing.isCartoonPackOwned() && !billing.isPremiumOwned()) {
            pics.addAll(Arrays.asList(context.getResources().getStringArray(R.array.Cartoon)));
        }

        return pics.toArray(new String[pics.size()]);
    }

    public boolean isChildModeOn() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("IS_CHILD_MODE_ON", false);
    }

    public boolean isPlayTickingNoiseOn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("IS_PLAY_TICKING_NOISE_ON", true);
    }

    public boolean isSlowlyRevealPicOn() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("IS_SLOWLY_REVEAL_PIC_ON", true);
    }

    public boolean isSneakyPauseOn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("IS_SNEAKY_PAUSE_ON", false);
    }

    public void setBackgroundToShow(String backgroundToShow) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString("BACKGROUND_TO_SHOW", backgroundToShow).apply();
    }

    public void setChildModeOn(boolean isOn) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("IS_CHILD_MODE_ON", isOn).apply();
    }

    public void saveCustomPictures(String[] imageArray, String[] soundArray) {
        // Images and sounds are paired by index, so arrays of unequal length are rejected before
        // anything is written.
        if (imageArray.length != soundArray.length) {
            throw new RuntimeException("custom pictures and sound array not in sync, their sizes difer");
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Both arrays go through one editor and one commit, so they are saved together, and commit
        // writes synchronously.
        try {
            editor.putString("CUSTOM_PICTURE_SOUNDS", new JSONArray(soundArray).toString());
            editor.putString("CUSTOM_PICTURE_IMAGES", new JSONArray(imageArray).toString());
            editor.commit();
        } catch (JSONException e) {
            debug.DebugLog.log("Error converting custom sounds and pictures array to json array");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void setCustomMaskPictureIndex(int index) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit, unlike the apply used by the boolean settings, writes to disk before returning.
        preferences.edit().putInt("SETTINGS_CUSTOM_MASK_PICTURE_INDEX", index).commit();
    }

    public void setPictureToShowIndex(int index) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt("SETTINGS_PICTURE_TO_SHOW_INDEX", index).commit();
    }

    public void saveCustomMaskImages(String[] imagePaths) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String encodedArray = new JSONArray(imagePaths).toString();
            preferences.edit().putString("SETTINGS_CUSTOM_MASK_IMAGES", encodedArray).commit();
        } catch (JSONException e) {
            debug.DebugLog.log("Error converting custom mask pictures array to json array");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void setPictureMode(PictureMode mode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt("SETTINGS_PICTURE_TO_SHOW_MODE", mode.ordinal()).commit();
    }

    public void setPlayTickingNoiseOn(boolean isOn) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("IS_PLAY_TICKING_NOISE_ON", isOn).apply();
    }

    public void setSlowlyRevealPic(boolean isSlow) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("IS_SLOWLY_REVEAL_PIC_ON", isSlow).apply();
    }
}
