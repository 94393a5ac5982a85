/*
 * Checks the picture settings rules for what the timer reveals. clampPictureIndex pulls the
 * picture and mask indexes back into range for the current mode, and falls back to standard mode
 * when the custom or mask list that mode needs is empty. chooseRandomPicture builds a
 * PictureSelection whose picture, display name, sound, particle effect and mask path depend on the
 * mode and the indexes. Both methods take the UpgradeManager built by billing().
 */
package com.raltarix.visualtimer;

import android.app.Activity;

import common.PictureSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PictureSettingsTest extends AppTest {
    private UpgradeManager billing() {
        // The listener is null because these tests only need the manager as an argument, not its
        // callbacks.
        return UpgradeManager.getInstance(Robolectric.buildActivity(Activity.class).setup().get(), null);
    }

    @Test
    public void clampBringsIndexesBackWithinTheModesList() {
        UpgradeManager billing = billing();
        // In the starting mode an index of 3 does not survive clamping; the test only requires it
        // to drop below 3.
        settings.setPictureToShowIndex(3);
        settings.clampPictureIndex(billing);
        assertTrue(settings.getPictureToShowIndex() < 3);

        settings.setPictureMode(PictureSettings.PictureMode.kCustom);
        settings.saveCustomPictures(new String[]{"a", "b"}, new String[]{"horn", "drum"});
        // With two custom pictures, index 2 is one past the end, so clamping sets it to -1, which
        // the next test shows means a random pick from the custom section.
        settings.setPictureToShowIndex(2);
        settings.clampPictureIndex(billing);
        assertEquals(-1, settings.getPictureToShowIndex());
        assertEquals(PictureSettings.PictureMode.kCustom, settings.getPictureMode());
        // With no custom pictures left, custom mode cannot stand, so clamping switches to standard
        // mode as well as resetting the index.
        settings.saveCustomPictures(new String[0], new String[0]);
        settings.setPictureToShowIndex(0);
        settings.clampPictureIndex(billing);
        assertEquals(PictureSettings.PictureMode.kStandard, settings.getPictureMode());
        assertEquals(-1, settings.getPictureToShowIndex());

        settings.setPictureMode(PictureSettings.PictureMode.kMasks);
        settings.saveCustomMaskImages(new String[]{"p"});
        settings.setPictureToShowIndex(3);
        // In mask mode the picture index is reset to -1, and mask index 1, past the single stored
        // photo, is pulled back to 0.
        settings.setCustomMaskPictureIndex(1);
        settings.clampPictureIndex(billing);
        assertEquals(-1, settings.getPictureToShowIndex());
        assertEquals(0, settings.getCustomMaskPictureIndex());
        // An empty mask list sends the mode back to standard and leaves the mask index at 0, not
        // at the stale 2.
        settings.saveCustomMaskImages(new String[0]);
        settings.setCustomMaskPictureIndex(2);
        settings.clampPictureIndex(billing);
        assertEquals(PictureSettings.PictureMode.kStandard, settings.getPictureMode());
        assertEquals(0, settings.getCustomMaskPictureIndex());
    }

    @Test
    public void choiceNamesSoundsAndConfettiFollowTheMode() {
        UpgradeManager billing = billing();
        // Random standard pick: the picture comes from three names, the sound has the same name as
        // the picture, and the particle effect is star_particle.
        PictureSelection random = settings.chooseRandomPicture(billing);
        assertEquals("Random selection from picture packs", random.displayName);
        assertTrue(Arrays.asList("sun", "flower", "rainbow").contains(random.pictureName));
        assertEquals(random.pictureName, random.soundName);
        assertEquals("star_particle", random.particleEffect);

        settings.setPictureMode(PictureSettings.PictureMode.kCustom);
        settings.saveCustomPictures(new String[]{"/a.jpg", "whale"}, new String[]{"horn", "drum"});
        settings.setPictureToShowIndex(1);
        PictureSelection custom = settings.chooseRandomPicture(billing);
        // Index 1 is shown as "Custom 2", so display numbers count from one, and the sound comes
        // from the same position in the sound array.
        assertEquals("Custom 2", custom.displayName);
        assertEquals("drum", custom.soundName);
        assertEquals("fish_confetti", custom.particleEffect);
        settings.setPictureToShowIndex(-1);
        custom = settings.chooseRandomPicture(billing);
        assertEquals("Random selection from custom section", custom.displayName);
        // Even in a random pick, the sound stays paired with its picture: "whale" brings "drum",
        // and "/a.jpg" brings "horn".
        assertEquals(custom.pictureName.equals("whale") ? "drum" : "horn", custom.soundName);

        settings.setPictureMode(PictureSettings.PictureMode.kMasks);
        settings.saveCustomMaskImages(new String[]{"/m0.jpg", "/m1.jpg"});
        settings.setCustomMaskPictureIndex(1);
        settings.setPictureToShowIndex(0);
        // In mask mode the picture index 0 picks cat_face, while the photo comes from the mask
        // index (1 gives "/m1.jpg"), and the sound is drawn from the default sounds.
        PictureSelection mask = settings.chooseRandomPicture(billing);
        assertEquals("cat_face", mask.pictureName);
        assertEquals("cat face", mask.displayName);
        assertEquals("/m1.jpg", mask.maskImagePath);
        assertTrue(Arrays.asList(settings.getDefaultSounds()).contains(mask.soundName));
    }
}
