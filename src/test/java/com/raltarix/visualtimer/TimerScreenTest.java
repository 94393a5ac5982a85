/*
 * Checks the main timer screen under Robolectric. The two pickers set minutes and tens of seconds,
 * and the start button begins a countdown. The progress bar's value holds the milliseconds left.
 * Bar colour, ticking stage, skip step, pause and stop buttons, and the revealed picture all
 * follow that value. Most tests write settings first, because the screen reads them when it is
 * built. They then call open() and start(), advance the clock with idleFor, and check views,
 * private fields reached by reflection, or a logged "Finished".
 */
package com.raltarix.visualtimer;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerScreenTest extends AppTest {
    /**
     * Set by open() and read by view(); a test that builds the screen through its own controller
     * must assign it itself.
     */
    private MyActivity activity;

    private MyActivity open() {
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        idle();
        return activity;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * The seconds picker counts in tens, as its displayed values show, so start(1, 3) is 1 min 30
     * s, and the bar's maximum becomes 90000 ms.
     */
    private void start(int minutes, int tensOfSeconds) {
        ((NumberPicker) view(R.id.minutePicker)).setValue(minutes);
        ((NumberPicker) view(R.id.secondsPicker)).setValue(tensOfSeconds);
        view(R.id.start_btn).performClick();
        idle();
    }

    private int progress() {
        return ((ProgressBar) view(R.id.progressBar)).getProgress();
    }

    private int barColour() {
        // The bar's progress drawable is a RotateDrawable around a GradientDrawable, and the
        // colour read is the default state of that shape's colour list.
        RotateDrawable rotate = (RotateDrawable) ((ProgressBar) view(R.id.progressBar)).getProgressDrawable();
        return ((GradientDrawable) rotate.getDrawable()).getColor().getDefaultColor();
    }

    private int tickStage() throws Exception {
        return field(activity, "tickStage");
    }

    private void assertEnabled(boolean enabled, int... ids) {
        for (int id : ids) {
            assertEquals(enabled, view(id).isEnabled());
        }
    }

    @Test
    public void opensWithPickersChosenBackgroundAndAdArea() {
        settings.setBackgroundToShow("night");
        open();
        NumberPicker minutes = view(R.id.minutePicker);
        NumberPicker seconds = view(R.id.secondsPicker);
        assertEquals(0, minutes.getMinValue());
        assertEquals(59, minutes.getMaxValue());
        assertEquals(Arrays.asList("0", "10", "20", "30", "40", "50"), Arrays.asList(seconds.getDisplayedValues()));
        // The top-left pixel must be the colour of the "night" background chosen above; the
        // automatic-background test expects the same value at 18:00.
        assertEquals(0x1D3557, pixel(((ImageView) view(R.id.imageView)).getDrawable(), 0, 0));
        assertEnabled(true, R.id.start_btn, R.id.settings_btn);
        assertEnabled(false, R.id.skip_back_btn, R.id.skip_forward_btn);
        assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());
        assertTrue(view(R.id.adView).isShown());
    }

    @Test
    public void automaticBackgroundFollowsTheHour() {
        // The JVM-wide default zone is changed inside the loop, so it is restored in finally, or
        // later tests would run in the fake zone.
        TimeZone saved = TimeZone.getDefault();
        try {
            // The hours sit on each side of the two changes: 8 gives one colour, 9 and 17 a
            // second, and 18 a third.
            int[] hours = {8, 9, 17, 18};
            int[] colours = {0xF4A261, 0x8ECAE6, 0x8ECAE6, 0x1D3557};
            for (int i = 0; i < hours.length; i++) {
                int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
                // The offset is the wanted hour minus the current UTC hour, in ms. For example, at
                // 20:00 UTC, wanting 8 gives -12 h, so local time reads 08:00.
                TimeZone.setDefault(new SimpleTimeZone((hours[i] - utcHour) * 3600000, "test"));
                open();
                assertEquals("hour " + hours[i], colours[i], pixel(((ImageView) view(R.id.imageView)).getDrawable(), 0, 0));
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void startCountsDownAndRevealsTheRoundPicture() {
        open();
        start(1, 3);
        ProgressBar bar = view(R.id.progressBar);
        assertEquals(90000, bar.getMax());
        // A margin of 500 ms allows for clock time passing between the start and the read.
        assertEquals(90000, progress(), 500);
        assertEquals(0xFF00FF00, barColour());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // For a 90 s count, the skip step shown on the button is 10 s.
        assertEquals("10", ((Button) view(R.id.skip_forward_btn)).getText().toString());
        assertEquals(View.INVISIBLE, view(R.id.start_btn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.start_left_btn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.timer_cover).getVisibility());
        assertEnabled(false, R.id.settings_btn);
        assertEnabled(true, R.id.skip_back_btn, R.id.skip_forward_btn);

        ImageView picture = view(R.id.imageToReveal);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // A transparent corner with an opaque centre shows that the revealed picture is cut to a
        // round shape.
        assertEquals(0, ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));
        assertNotEquals(0, ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(100, 100));

    }

    @Test
    public void maskModeRevealsThePhotoThroughTheMask() throws Exception {
        settings.saveCustomMaskImages(new String[]{photoFile("red", 0xFF0000)});
        settings.setPictureMode(PictureSettings.PictureMode.kMasks);
        settings.setPictureToShowIndex(1);
        open();
        start(0, 1);
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable)
                ((ImageView) view(R.id.imageToReveal)).getDrawable()).getBitmap();
        // The centre's red channel comes from the stored photo, within 8 of full, while (40, 40)
        // is transparent, so the photo shows only inside the mask.
        assertEquals(0xFF, (shown.getPixel(100, 100) >> 16) & 0xFF, 8);
        assertEquals(0, shown.getPixel(40, 40));
    }

    @Test
    public void zeroDurationStartsNothing() {
        open();
        // A 0:00 choice starts nothing: the start button, the hidden bar and the hidden cover stay
        // as they were, and 5 s later no finish has been logged.
        start(0, 0);
        assertEquals(View.VISIBLE, view(R.id.start_btn).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.progressBar).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.timer_cover).getVisibility());
        idleFor(5000);
        assertFalse(logged("Finished"));
    }

    @Test
    public void hiddenPictureWaitsForTheEnd() {
        settings.setSlowlyRevealPic(false);
        open();
        start(0, 1);
        // With slow reveal off, the picture stays hidden through the 10 s count and appears only
        // once it ends.
        assertEquals(View.INVISIBLE, view(R.id.imageToReveal).getVisibility());
        idleFor(10000);
        assertEquals(View.VISIBLE, view(R.id.imageToReveal).getVisibility());
    }

    @Test
    public void colourTurnsAtThirdsAndTickingSpeedsUpAtHalfAndFifth() throws Exception {
        open();
        // Each skip moves 10 s and is followed by 1 s of ticking, so the time left runs about 69,
        // 58, 37, 26, 5 and then 54 s. That crosses 60 and 30 s for the colour changes, and 45 and
        // 18 s for the ticking stages.
        start(1, 3);
        assertEquals(1, tickStage());
        skip(R.id.skip_forward_btn, 2);
        assertEquals(0xFF00FF00, barColour());
        skip(R.id.skip_forward_btn, 1);
        assertEquals(0xFFFBF400, barColour());
        assertEquals(1, tickStage());
        skip(R.id.skip_forward_btn, 2);
        assertEquals(2, tickStage());
        assertEquals(0xFFFBF400, barColour());
        skip(R.id.skip_forward_btn, 1);
        assertEquals(0xFFFB0000, barColour());
        assertEquals(2, tickStage());
        skip(R.id.skip_forward_btn, 2);
        assertEquals(3, tickStage());
        // At the last stage, the ticking player is set to loop.
        assertTrue(((MediaPlayer) field(activity, "currentPlayer")).isLooping());
        skip(R.id.skip_back_btn, 5);
        // Skipping back above half the duration returns the ticking to stage 1, so stages follow
        // the time left in both directions.
        assertEquals(1, tickStage());
    }

    /** Taps a skip button, then lets the once-a-second tick see the new time left. */
    private void skip(int button, int taps) {
        for (int i = 0; i < taps; i++) {
            view(button).performClick();
        }
        idleFor(1000);
    }

    @Test
    public void noTickingWhenSwitchedOff() throws Exception {
        settings.setPlayTickingNoiseOn(false);
        open();
        // With ticking off, no player is created even 40 s into a 60 s count.
        start(1, 0);
        idleFor(40000);
        assertNull(field(activity, "currentPlayer"));
    }

    @Test
    public void pauseStopsTheCountAndResumeGoesOnFromTheTimeLeft() throws Exception {
        open();
        start(0, 3);
        idleFor(10000);
        // The left button pauses a running count. Ticking stops, the skips lock, and the button
        // background changes to its paused colour.
        view(R.id.start_left_btn).performClick();
        int left = progress();
        MediaPlayer ticking = field(activity, "currentPlayer");
        assertFalse(ticking.isPlaying());
        assertEnabled(false, R.id.skip_back_btn, R.id.skip_forward_btn);
        assertEquals(0x2E7D32, pixel(view(R.id.start_left_btn).getBackground(), 0, 0));

        idleFor(60000);
        // A full minute of clock time leaves the progress exactly where it was paused.
        assertEquals(left, progress());
        assertFalse(logged("Finished"));

        view(R.id.start_left_btn).performClick();
        assertTrue(ticking.isPlaying());
        assertEnabled(true, R.id.skip_back_btn, R.id.skip_forward_btn);
        assertEquals(0xFFFFFF, pixel(view(R.id.start_left_btn).getBackground(), 0, 0));
        // After resuming, the finish lands within 100 ms of the time left at the pause, so the
        // count carries on rather than restarting.
        idleFor(left - 100);
        assertFalse(logged("Finished"));
        idleFor(200);
        assertTrue(logged("Finished"));
    }

    @Test
    public void onePressPausesAfterAStopWhilePaused() {
        open();
        start(0, 2);
        view(R.id.start_left_btn).performClick();
        view(R.id.start_right_btn).performClick();
        start(0, 2);
        // After a stop made while paused, a fresh count must pause on a single press, so stopping
        // must leave no paused state behind.
        view(R.id.start_left_btn).performClick();
        int left = progress();
        idleFor(5000);
        assertEquals(left, progress());
        assertEnabled(false, R.id.skip_back_btn, R.id.skip_forward_btn);
    }

    @Test
    public void sneakyPauseLeavesTheTickingAlone() throws Exception {
        settings.setSneakyPauseOn(true);
        open();
        start(0, 3);
        view(R.id.start_left_btn).performClick();
        assertTrue(((MediaPlayer) field(activity, "currentPlayer")).isPlaying());
    }

    @Test
    public void skipsByTheStepClampedToTheDuration() {
        open();
        start(1, 3);
        view(R.id.skip_back_btn).performClick();
        // A skip back at full time is clamped to the 90000 ms duration.
        assertEquals(90000, progress());
        view(R.id.skip_forward_btn).performClick();
        assertEquals(80000, progress(), 500);
        view(R.id.skip_back_btn).performClick();
        assertEquals(90000, progress());

        // The count is stopped before each new start, because the start button is hidden while a
        // count runs.
        view(R.id.start_right_btn).performClick();
        start(5, 0);
        // The step grows with the duration: 90 s gives 10, 5 min gives 30, and 10 min gives 60. So
        // one forward skip from 600000 ms leaves about 540000 ms.
        assertEquals("30", ((Button) view(R.id.skip_back_btn)).getText().toString());
        view(R.id.start_right_btn).performClick();
        start(10, 0);
        assertEquals("60", ((Button) view(R.id.skip_back_btn)).getText().toString());
        view(R.id.skip_forward_btn).performClick();
        assertEquals(540000, progress(), 500);
    }

    @Test
    public void skipForwardPastZeroFinishesAtOnce() {
        open();
        start(0, 1);
        idleFor(3000);
        // About 7 s are left when a 10 s skip forward passes zero, so the finish happens at once
        // instead of waiting for the tick.
        view(R.id.skip_forward_btn).performClick();
        idle();
        assertTrue(logged("Finished"));
    }

    @Test
    public void stopResetsTheScreenAndReleasesTheSounds() throws Exception {
        open();
        start(1, 0);
        MediaPlayer ticking = field(activity, "currentPlayer");
        view(R.id.start_right_btn).performClick();
        assertEquals(View.VISIBLE, view(R.id.start_btn).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.start_left_btn).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.timer_cover).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.imageToReveal).getVisibility());
        assertEquals(0, progress());
        assertEnabled(true, R.id.start_btn, R.id.settings_btn);
        assertEnabled(false, R.id.skip_back_btn, R.id.skip_forward_btn);
        // Stopping also clears the skip button text and drops both players. The ticking player
        // that was playing is released, so its shadow is in the END state.
        assertEquals("", ((Button) view(R.id.skip_back_btn)).getText().toString());
        assertNull(field(activity, "currentPlayer"));
        assertNull(field(activity, "finishPlayer"));
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(ticking).getState());
        // Letting 70 s pass without a finish shows the countdown was cancelled, not just hidden.
        idleFor(70000);
        assertFalse(logged("Finished"));
    }

    @Test
    public void closingTheScreenEndsTheCountdownAndReleasesTheSounds() throws Exception {
        org.robolectric.android.controller.ActivityController<MyActivity> screen =
                Robolectric.buildActivity(MyActivity.class).setup();
        activity = screen.get();
        start(0, 1);
        MediaPlayer ticking = field(activity, "currentPlayer");
        // Ending the screen through its lifecycle must cancel the count and release the ticking
        // player, as stop does.
        screen.pause().stop().destroy();
        idleFor(20000);
        assertFalse(logged("Finished"));
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(ticking).getState());
    }

    @Test
    public void finishCelebratesThenShowsTheAdAndResets() throws Exception {
        open();
        List<View> confetti = new ArrayList<>();
        ((ViewGroup) activity.getWindow().getDecorView()).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    public void onChildViewAdded(View parent, View child) {
                        confetti.add(child);
                    }

                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        start(0, 1);
        idleFor(10000);
        assertTrue(logged("Finished"));
        assertEquals(View.VISIBLE, view(R.id.imageToReveal).getVisibility());
        // During the celebration every control is disabled, so nothing can restart or stop the
        // finish sequence.
        assertEnabled(false, R.id.start_btn, R.id.start_left_btn, R.id.start_right_btn, R.id.settings_btn,
                R.id.skip_back_btn, R.id.skip_forward_btn);
        assertTrue(((MediaPlayer) field(activity, "finishPlayer")).isPlaying());
        ViewGroup particles = (ViewGroup) confetti.get(0);
        assertEquals(100, particles.getChildCount());
        assertEquals(0xFFD60A, pixel(((ImageView) particles.getChildAt(0)).getDrawable(), 8, 8));
        // No ad appears at the finish itself; the interstitial comes after the celebration, within
        // the next 7 s.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        idleFor(7000);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(View.VISIBLE, view(R.id.start_btn).getVisibility());
        assertEnabled(true, R.id.start_btn, R.id.settings_btn);
        ad.dismiss();
        idle();
        // Dismissing the ad clears the interstitialAd field.
        assertNull(field(activity, "interstitialAd"));
    }

    @Test
    public void finishWithoutInterstitialShowsTheHelpersAd() throws Exception {
        open();
        start(0, 1);
        // The field is cleared through reflection after the count starts, so the finish must find
        // no interstitial. A dialog must still show, and the screen must reset, within 16 s.
        setField(MyActivity.class, activity, "interstitialAd", null);
        idleFor(16000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, view(R.id.start_btn).getVisibility());
    }

    @Test
    public void childModeLocksPauseSkipAndStop() {
        settings.setChildModeOn(true);
        open();
        start(0, 3);
        // Child mode locks the pause, stop and both skips, yet the 30 s count still finishes on
        // its own.
        assertEnabled(false, R.id.start_left_btn, R.id.start_right_btn, R.id.skip_back_btn, R.id.skip_forward_btn);
        idleFor(30000);
        assertTrue(logged("Finished"));
    }
}
