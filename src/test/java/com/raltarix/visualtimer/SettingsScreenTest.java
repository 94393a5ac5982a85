/*
 * Drives the settings screen. Its four switches start from the stored settings, and each tap
 * writes straight back to them. The detail rows show readable names for the chosen picture and
 * background, the buy buttons show the loaded prices, and tapping a row starts the matching
 * chooser activity. open() must run before text(), because it sets the activity field that text()
 * reads.
 */
package com.raltarix.visualtimer;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest extends AppTest {
    private SettingsScreenActivity activity;

    private SettingsScreenActivity open() {
        activity = Robolectric.buildActivity(SettingsScreenActivity.class).setup().get();
        idle();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void switchesShowAndSaveTheSettingsAndNamesShow() {
        settings.setChildModeOn(true);
        settings.setBackgroundToShow("night");
        // Picture index 1 is expected to show as "Flower", and the stored "night" as "Night".
        settings.setPictureToShowIndex(1);
        // Only the premium product gets a price here, so its button reads "Buy Now - $2.99" while
        // the remove-ads button keeps the "..." placeholder.
        a_2.prices.put("countdown_premium", "$2.99");
        open();
        Switch child = activity.findViewById(R.id.childModeSwitch);
        Switch reveal = activity.findViewById(R.id.slowRevealSwitch);
        Switch ticking = activity.findViewById(R.id.playTickingSwitch);
        Switch sneaky = activity.findViewById(R.id.sneakyPauseSwitch);
        assertTrue(child.isChecked());
        // Slow reveal and ticking are not set in this test, so their checked state reflects what
        // the settings hold from the start.
        assertTrue(reveal.isChecked());
        assertTrue(ticking.isChecked());
        assertFalse(sneaky.isChecked());
        child.performClick();
        reveal.performClick();
        ticking.performClick();
        sneaky.performClick();
        // Each click flips its switch and saves at once, so the settings read back the opposite of
        // the starting states without any save step.
        assertFalse(settings.isChildModeOn());
        assertFalse(settings.isSlowlyRevealPicOn());
        assertFalse(settings.isPlayTickingNoiseOn());
        assertTrue(settings.isSneakyPauseOn());

        assertEquals("Flower", text(R.id.pictureToRevealDetails));
        assertEquals("Night", text(R.id.backgroundDetails));
        assertEquals("Buy Now - $2.99", text(R.id.buy_premium_btn));
        assertEquals("Buy Now - ...", text(R.id.remove_ads_btn));
        // Nothing is owned here, so both purchase containers stay visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premium_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remove_ads_container).getVisibility());
    }

    @Test
    public void rowsOpenTheChoosers() {
        open();
        ((View) activity.findViewById(R.id.pictureToRevealDetails).getParent()).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the second check
        // sees only the activity started by the background row.
        assertEquals(ChoosePictureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((View) activity.findViewById(R.id.backgroundDetails).getParent()).performClick();
        assertEquals(ChooseBackgroundActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
