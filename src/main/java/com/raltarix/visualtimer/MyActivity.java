/*
 * Runs a visual countdown timer. startTimer turns the picked minutes and tens of seconds into
 * milliseconds and stores that as the progress bar's progress, which is the remaining time shared
 * by every other step. It then posts three tasks: progressRunnable subtracts elapsed wall-clock
 * time about every 83 ms, tickRunnable recolours the bar and switches the ticking loop once a
 * second, and finishRunnable fires once when the duration is up. Pause, skip and finish all read
 * the progress to reschedule or stop those tasks. Finishing reveals the chosen picture with a flip
 * animation, confetti and a finish sound, and six seconds later adRunnable shows an ad and calls
 * stopTimer, which restores the idle controls and releases every player.
 */
package com.raltarix.visualtimer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import common.AdsHelper;
import common.PictureSelection;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.plattysoft.leonids.ParticleSystem;

import s1.k_2;
import s1.l_2;
import s1.n_2;
import s1.s_2;
import debug.DebugLog;
import util.ImageStorage;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MyActivity extends Activity {

    /**
     * Holds this activity so code inside the anonymous runnables, where this is the Runnable, can
     * still pass the activity to ParticleSystem.
     */
    private Activity activity;

    /**
     * currentPlayer loops the ticking sound for the current stage, and previousPlayer is the loop
     * being replaced, chained so it can play out. finishPlayer is created for each run in
     * prepareTimerScreen with the picture's own sound and is released only by stopTimer.
     */
    private MediaPlayer currentPlayer;
    private MediaPlayer previousPlayer;
    private MediaPlayer finishPlayer;

    private CircularButton startButton;
    private SemiCircleButton startLeftButton;
    private SemiCircleButton startRightButton;
    private ImageButton settingsButton;

    private Button skipBackButton;
    private Button skipForwardButton;

    private PictureSettings appSettings;

    /**
     * Stays null until onStart assigns it; onResume calls refreshPurchases on it, which relies on
     * onStart running before onResume.
     */
    private UpgradeManager billing = null;

    /**
     * Flipped by pauseTimer and set back to false by stopTimer; onResume also reads it to decide
     * whether ticking restarts.
     */
    private boolean paused = false;
    /**
     * Zero whenever no timer runs; stopTimer resets it. tickRunnable and skipBack multiply it by
     * 1000 to compare it with the progress, which is kept in milliseconds.
     */
    private int durationSeconds = 0;

    /**
     * Starts true and is changed only by the purchase listener in onStart, so ads load until
     * ownership of remove-ads or premium is reported.
     */
    private boolean adsEnabled = true;
    /**
     * Records which clocktick sound (1, 2 or 3) currentPlayer loops, so tickRunnable swaps players
     * only when the stage actually changes rather than every second.
     */
    private int tickStage = 1;

    /**
     * progressRunnable runs on animHandler, while the tick, finish and ad runnables run on
     * mainHandler; onDestroy clears both queues.
     */
    Handler mainHandler = new Handler();
    Handler animHandler = new Handler();
    /**
     * Set only by the load callback in loadInterstitialAd and cleared by the other callbacks
     * there; adRunnable uses it only when it is non-null.
     */
    private d2.a_2 interstitialAd;

    /**
     * Posted by finishRunnable six seconds after the reveal. Both branches end in stopTimer, so
     * the screen always returns to idle after the ad step.
     */
    Runnable adRunnable = new Runnable() {
        @Override
        public void run() {

            if (adsEnabled && interstitialAd != null) {
                interstitialAd.e(MyActivity.this);
                // adShown is static, so the flag outlives this instance; onResume reads it when
                // the activity comes back and shows one more ad through AdsHelper.
                adShown = true;
            } else {
                DebugLog.log("Ad shown is set to " + adShown);
                AdsHelper.showAd(MyActivity.this);
            }

            // stopTimer ignores its View argument, so null is enough here.
            stopTimer(null);
        }
    };

    /**
     * Reschedules itself once a second while time remains, so it needs no explicit removal: it
     * ends itself at the first run that finds the progress at zero.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {

            if (progressBar.getProgress() > 0) {

                // The cast applies before the multiplication, so the thirds are cut to whole
                // seconds. For 100 seconds: 100 / 3.0 = 33.33, cast to 33, giving oneThirdMs =
                // 33000 and twoThirdsMs = 66000.
                int twoThirdsMs = (int) (durationSeconds / 3.0) * 2 * 1000;
                int oneThirdMs = (int) (durationSeconds / 3.0) * 1000;

                ProgressBar progressBar = findViewById(R.id.progressBar);

                RotateDrawable rotateDrawable = (RotateDrawable) progressBar.getProgressDrawable();
                GradientDrawable gradientDrawable = (GradientDrawable) rotateDrawable.getDrawable();

                // Red at or below one third and yellow at or below two thirds. Above two thirds
                // nothing is set here, so the bar keeps its current colour, which is the green
                // from startTimer.
                if (progressBar.getProgress() <= oneThirdMs) {
                    gradientDrawable.setColor(0xFFFB0000);
                } else if (progressBar.getProgress() <= twoThirdsMs) {
                    gradientDrawable.setColor(0xFFFBF400);
                }

                // Stages for a 100-second timer: under 20000 ms is stage 3, under 50000 ms is
                // stage 2 and over 50000 ms is stage 1. Exactly 50000 ms matches no branch, so the
                // stage stays as it was.
                if (appSettings.isPlayTickingNoiseOn() && currentPlayer != null) {

                    // last 20%
                    if(progressBar.getProgress() < durationSeconds * .2 * 1000) {
                        if (tickStage != 3) {
                            tickStage = 3;

                            // The running loop is allowed to finish its current pass, and the new
                            // loop is chained to follow it, so the tick speed changes without a
                            // gap. The old player is kept in previousPlayer until the next swap
                            // (once it has played out), finishRunnable or stopTimer releases it.
                            currentPlayer.setLooping(false);
                            if (previousPlayer != null && !previousPlayer.isPlaying()) {
                                previousPlayer.release();
                            }
                            previousPlayer = currentPlayer;
                            // MediaPlayer.create returns a player that is already prepared, and
                            // setNextMediaPlayer needs the next player to be prepared.
                            currentPlayer = MediaPlayer.create(getApplicationContext(), R.raw.clocktick3);
                            currentPlayer.setLooping(true);
                            previousPlayer.setNextMediaPlayer(currentPlayer);
                        }
                    } else if (progressBar.getProgress() < durationSeconds * .5 * 1000) {
                        if (tickStage != 2) {
                            tickStage = 2;

                            currentPlayer.setLooping(false);
                            if (previousPlayer != null && !previousPlayer.isPlaying()) {
                                previousPlayer.release();
                            }
                            previousPlayer = currentPlayer;
                            currentPlayer = MediaPlayer.create(getApplicationContext(), R.raw.clocktick2);
                            currentPlayer.setLooping(true);
                            previousPlayer.setNextMediaPlayer(currentPlayer);
                        }
                    } else if (progressBar.getProgress() > durationSeconds * .5 * 1000) {
                        // Stage 1 comes back only when skipBack pushes the remaining time back
                        // above half.
                        if (tickStage != 1) {
                            tickStage = 1;

                            currentPlayer.setLooping(false);
                            if (previousPlayer != null && !previousPlayer.isPlaying()) {
                                previousPlayer.release();
                            }
                            previousPlayer = currentPlayer;
                            currentPlayer = MediaPlayer.create(getApplicationContext(), R.raw.clocktick1);
                            currentPlayer.setLooping(true);
                            previousPlayer.setNextMediaPlayer(currentPlayer);
                        }
                    }
                }

                // Because this post sits inside the progress check, the last run before zero is
                // also the last post.
                mainHandler.postDelayed(tickRunnable, 1000);
            }
        }
    };

    /**
     * Wall-clock time of the last progress step. It is reset just before every post of
     * progressRunnable (start and resume), so time spent paused is never subtracted.
     */
    private long lastTickTime = 0;
    /**
     * Subtracts the real elapsed milliseconds rather than a fixed 83, so a late callback still
     * keeps the bar on wall time. For example, a run 100 ms after the last one lowers the progress
     * by 100. ProgressBar clamps the value at 0, and that ends the loop.
     */
    Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {

            if (progressBar.getProgress() > 0) {
                long currentTime = System.currentTimeMillis();
                int timeDiff = (int) (currentTime - lastTickTime);
                lastTickTime = currentTime;
                int newProgress = progressBar.getProgress() - timeDiff;
                progressBar.setProgress(newProgress);

                animHandler.postDelayed(progressRunnable, 83);
            }
        }
    };

    /**
     * Its progress, in milliseconds, is the remaining time; its max is set to the full duration by
     * startTimer.
     */
    private ProgressBar progressBar;

    /**
     * Posted with the remaining time as its delay. Setting the progress to 0 first makes
     * progressRunnable and tickRunnable stop at their next check.
     */
    Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {

            progressBar.setProgress(0);

            // Only the ticking players are released here; finishPlayer is kept because it plays
            // the finish sound below, and stopTimer releases it later.
            if (currentPlayer != null) {
                currentPlayer.stop();
                currentPlayer.reset();
                currentPlayer.release();
                currentPlayer = null;
            }

            if (previousPlayer != null) {
                try {
                    previousPlayer.stop();
                } catch (IllegalStateException ex) {
                    // ignore - the player may not be in a state that can be stopped.
                }
                previousPlayer.reset();
                previousPlayer.release();
                previousPlayer = null;
            }

            // Every control, settings included, is disabled during the reveal; the stopTimer call
            // in adRunnable enables them again through resetControls.
            startButton.setEnabled(false);
            startButton.setAlpha(0.5f);
            startLeftButton.setEnabled(false);
            startLeftButton.setAlpha(0.5f);
            startRightButton.setEnabled(false);
            startRightButton.setAlpha(0.5f);
            settingsButton.setEnabled(false);
            settingsButton.setAlpha(0.5f);
            skipBackButton.setEnabled(false);
            skipBackButton.setAlpha(0.5f);
            skipForwardButton.setEnabled(false);
            skipForwardButton.setAlpha(0.5f);

            ImageView img = findViewById(R.id.imageToReveal);
            img.setVisibility(View.VISIBLE);

            finishPlayer.start();

            // Make some confetti!
            RelativeLayout dialsView = findViewById(R.id.timer_dials);
            // The effect drawable is looked up by the name stored in timerConfig; getIdentifier
            // returns 0 when no drawable has that name.
            int particleId = getResources().getIdentifier(timerConfig.particleEffect, "drawable", getPackageName());
            // Up to 100 particles live 3000 ms each; oneShot emits 100 of them at once from the
            // dials layout.
            ParticleSystem ps = new ParticleSystem(activity, 100, particleId, 3000);
            ps.setSpeedRange(0.1f, 0.5f);
            ps.setRotationSpeedRange(-90, 90);
            ps.setScaleRange(.4f, .8f);
            ps.oneShot(dialsView, 100);

            // Passing false lets each child keep its own interpolator. Each bounce mirrors the
            // image horizontally about its centre (x scale 1 to -1) for 500 ms and flips it back
            // for 500 ms. With offsets of 1000 * i and 1000 * i + 500 the four bounces run back to
            // back: for i = 2 the halves start at 2000 and 2500 ms, and the set ends at 4000 ms.
            AnimationSet animators = new AnimationSet(false);
            int numBounces = 4;

            for (int i = 0; i < numBounces; i++) {
                Animation a1 = new ScaleAnimation(1f, -1f, 1f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                a1.setInterpolator(new AccelerateDecelerateInterpolator());
                a1.setDuration(500);
                a1.setStartOffset(1000 * i);
                animators.addAnimation(a1);

                Animation a2 = new ScaleAnimation(-1f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                a2.setInterpolator(new AccelerateDecelerateInterpolator());
                a2.setDuration(500);
                a2.setStartOffset((1000 * i)+500);
                animators.addAnimation(a2);
            }

            img.startAnimation(animators);

            // The 6000 ms delay lets the 4000 ms flip animation finish before the ad step.
            mainHandler.postDelayed(adRunnable, 6000);

            DebugLog.log("Finished");
        }
    };

    private static boolean adShown = false;
    /**
     * Picked again on each run by prepareTimerScreen; finishRunnable later reads its
     * particleEffect.
     */
    private PictureSelection timerConfig;
    /**
     * Seconds added or removed by one skip press; prepareTimerScreen sets it from the duration and
     * also shows it as the skip button text.
     */
    private int skipStepSeconds = 10;

    /**
     * Called by startTimer after durationSeconds and the bar are set. It picks a picture and its
     * finish sound, loads the image, crops it to the round mask, starts ticking, and applies the
     * child-mode and skip-step settings for this run.
     */
    private void prepareTimerScreen() {
        timerConfig = appSettings.chooseRandomPicture(billing);
        String timerImageSrc = timerConfig.pictureName;

        ImageView img = findViewById(R.id.imageToReveal);

        // Mask mode builds the image at the view's current width, so it relies on the view having
        // been laid out already.
        if (appSettings.getPictureMode() == PictureSettings.PictureMode.kMasks) {
            // Update drawing to be masked
            Bitmap bitmap = ImageStorage.createMaskedImage(this, timerConfig.maskImagePath, timerConfig.pictureName, img.getWidth());
            img.setImageBitmap(bitmap);
        } else {
            int imageId = getResources().getIdentifier(timerImageSrc, "drawable", getPackageName());

            // getIdentifier returns 0 when no drawable has this name, and in that case the name is
            // treated as a content URI.
            if (imageId != 0) {
                img.setImageResource(imageId);
            } else {
                img.setImageURI(Uri.parse(timerConfig.pictureName));
            }
        }

        int timerSoundId = getResources().getIdentifier(timerConfig.soundName, "raw", getPackageName());
        finishPlayer = MediaPlayer.create(getApplicationContext(), timerSoundId);

        // The crop reads the bitmap back from whatever drawable the branch above set, so that
        // drawable must be a BitmapDrawable.
        Bitmap original = ((BitmapDrawable)img.getDrawable()).getBitmap();

        Bitmap maskSource = BitmapFactory.decodeResource(getResources(), R.drawable.round_mask);
        maskSource.setDensity(original.getDensity());

        // The picture is stretched to exactly the mask's width and height, without keeping its
        // aspect ratio.
        Bitmap scaledOriginal = Bitmap.createScaledBitmap(original, maskSource.getWidth(), maskSource.getHeight(), true);

        Bitmap result = Bitmap.createBitmap(maskSource.getWidth(),
                maskSource.getHeight(), Bitmap.Config.ARGB_8888);
        result.setDensity(scaledOriginal.getDensity());

        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the picture's pixels only where the mask is opaque, weighted by the mask's
        // alpha, which cuts the picture to the mask's round shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(scaledOriginal, 0f, 0f, null);
        mCanvas.drawBitmap(maskSource, 0f, 0f, paint);
        paint.setXfermode(null);

        img.setImageBitmap(result);

        // Each run starts ticking at stage 1, matching the clocktick1 loop created here.
        if (appSettings.isPlayTickingNoiseOn()) {
            currentPlayer = MediaPlayer.create(getApplicationContext(), R.raw.clocktick1);
            currentPlayer.setLooping(true);
            currentPlayer.start();
            tickStage = 1;
        }

        // With slow reveal on, the picture is visible from the start; otherwise it stays hidden
        // until finishRunnable shows it.
        if (appSettings.isSlowlyRevealPicOn()) {
            img.setVisibility(View.VISIBLE);
        }

        // Child mode locks the start/pause/stop halves and both skips for the whole run. Settings
        // are disabled in both cases below.
        if (appSettings.isChildModeOn()) {
            startButton.setEnabled(false);
            startButton.setAlpha(0.5f);
            startLeftButton.setEnabled(false);
            startLeftButton.setAlpha(0.5f);
            startRightButton.setEnabled(false);
            startRightButton.setAlpha(0.5f);
            skipBackButton.setEnabled(false);
            skipBackButton.setAlpha(0.5f);
            skipForwardButton.setEnabled(false);
            skipForwardButton.setAlpha(0.5f);
        } else {
            skipBackButton.setEnabled(true);
            skipBackButton.setAlpha(1f);
            skipForwardButton.setEnabled(true);
            skipForwardButton.setAlpha(1f);
        }

        settingsButton.setEnabled(false);
        settingsButton.setAlpha(0.5f);


        // Now we set up the step for skipping
        if (durationSeconds >= 600) {
            skipStepSeconds = 60;
        } else if (durationSeconds >= 300) {
            skipStepSeconds = 30;
        } else {
            skipStepSeconds = 10;
        }

        skipForwardButton.setText(String.valueOf(skipStepSeconds));
        skipBackButton.setText(String.valueOf(skipStepSeconds));
    }

    /**
     * Called at the end of startTimer and does nothing while ads are disabled. interstitialAd gets
     * the loaded result or null from the callbacks.
     */
    private void loadInterstitialAd() {
        if (!adsEnabled) { return; }

        d2.a_2.b(this, "YOUR_AD_UNIT_ID", new s1.f_2.a_2().c(), new d2.b_2() {
            @Override
            public void a(l_2 loadAdError) {
                DebugLog.log("ERROR: failt to load interstitial: " + loadAdError.toString());
                interstitialAd = null;
            }

            @Override
            public void b(d2.a_2 adLoaded) {

                interstitialAd = adLoaded;
                DebugLog.log("onAdLoaded");

                interstitialAd.c(new k_2() {
                    @Override
                    public void a() {
                        DebugLog.log("Ad was clicked.");
                    }

                    @Override
                    public void b() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        DebugLog.log("Ad dismissed fullscreen content.");
                        interstitialAd = null;
                    }

                    @Override
                    public void c(s1.a_2 adError) {
                        DebugLog.log("ERROR: Ad failed to show fullscreen content.");
                        interstitialAd = null;
                    }

                    @Override
                    public void d() {
                        DebugLog.log("Ad recorded an impression.");
                    }

                    @Override
                    public void e() {
                        DebugLog.log("Ad showed fullscreen content.");
                    }
                });
            }
        });
    }

    /**
     * The value "automatic" picks a background by the hour: hours 0 to 8 give dawn, 18 to 23 give
     * night, and 9 to 17 give day, so 8:59 still counts as dawn. The drawable is found by name.
     */
    private void loadBackground() {
        String bgSource = appSettings.getBackgroundToShow();

        ImageView bgView = findViewById(R.id.imageView);

        if (bgSource.equals("automatic")) {
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (currentHour <= 8) {
                bgSource = "dawn";
            } else if (currentHour >= 18) {
                bgSource = "night";
            } else {
                bgSource = "day";
            }
        }

        int bgId = getResources().getIdentifier(bgSource, "drawable", getPackageName());
        bgView.setImageResource(bgId);
    }

    /**
     * Sets the idle layout: start, both halves and settings enabled, skips disabled, and the left
     * half back on its start_left image, which pauseTimer swaps for the resume image.
     */
    private void resetControls()  {
        startButton.setEnabled(true);
        startButton.setAlpha(1f);
        startLeftButton.setEnabled(true);
        startLeftButton.setAlpha(1f);
        startRightButton.setEnabled(true);
        startRightButton.setAlpha(1f);
        settingsButton.setEnabled(true);
        settingsButton.setAlpha(1f);
        skipBackButton.setEnabled(false);
        skipBackButton.setAlpha(.5f);
        skipForwardButton.setEnabled(false);
        skipForwardButton.setAlpha(.5f);
        startLeftButton.setBackgroundResource(R.drawable.start_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(R.layout.timer_screen);

        // The test-device list is passed on before the initialization call below; onAdsInitialized
        // is given as its completion callback.
        List<String> testDeviceIds = Arrays.asList(new String[]{"YOUR_TEST_DEVICE_ID"});
        s_2 configuration =
                new s_2.a_2().b(testDeviceIds).a();
        n_2.b(configuration);

        n_2.a(
                this,
                status -> {
                    onAdsInitialized(status);
                });


        appSettings = new PictureSettings(this);

        NumberPicker minutePicker = findViewById(R.id.minutePicker);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);

        NumberPicker secondsPicker = findViewById(R.id.secondsPicker);
        // The picker stores indices 0 to 5 and shows them as 0, 10, up to 50; startTimer
        // multiplies getValue() by 10 to get seconds.
        String [] secvalues = new String[6];
        for (int i = 0; i < secvalues.length; i++ ){ secvalues[i] = Integer.toString(i*10); }
        secondsPicker.setMaxValue(5);
        secondsPicker.setMinValue(0);
        secondsPicker.setDisplayedValues(secvalues);

        ImageView img = findViewById(R.id.imageToReveal);
        // The picture stays hidden until a run reveals it, either at once in slow-reveal mode or
        // at finish.
        img.setVisibility(View.INVISIBLE);


        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        startButton = findViewById(R.id.start_btn);
        startLeftButton = findViewById(R.id.start_left_btn);
        startRightButton = findViewById(R.id.start_right_btn);
        settingsButton = findViewById(R.id.settings_btn);
        progressBar = findViewById(R.id.progressBar);
        skipBackButton = findViewById(R.id.skip_back_btn);
        skipForwardButton = findViewById(R.id.skip_forward_btn);
        progressBar.setVisibility(View.INVISIBLE);
        // Runs once the views are found, so the skip buttons start disabled before any timer
        // exists.
        resetControls();

        AdsHelper.init(this, false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the ticking loop is paused; the runnables keep running, and onResume restarts the sound
     * when its conditions hold.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (currentPlayer != null) {
            currentPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Nothing posted may run on the closed screen; stopTimer releases the sounds.
        mainHandler.removeCallbacksAndMessages(null);
        animHandler.removeCallbacksAndMessages(null);
        stopTimer(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes ticking whenever time remains, unless a pause (without sneaky pause) stopped it.
        if (appSettings.isPlayTickingNoiseOn() && (!paused || appSettings.isSneakyPauseOn()) &&
                currentPlayer != null && progressBar.getProgress() > 0) {
            currentPlayer.start();
        }

        DebugLog.log("Ad shown is set to " + adShown);
        // adShown is set by adRunnable when it shows the interstitial; coming back from it shows
        // one more ad and clears the flag.
        if (adShown) {
            AdsHelper.showAd(this);
            adShown = false;
        }

        // billing is set in onStart, which always precedes onResume.
        billing.refreshPurchases();
    }

    @Override
    protected void onStart() {
        super.onStart();

        DebugLog.log("Start called from main Activity");

        // The listener is replaced on each start. Ownership of either remove-ads or premium turns
        // ads off and hides the banner; otherwise ads stay on.
        billing = UpgradeManager.getInstance(this, new UpgradeManager.PurchaseListener() {
            @Override
            public void onPurchases(List<Purchase> purchases) {
                AdView mAdView = findViewById(R.id.adView);

                if (billing.isRemoveAdsOwned() || billing.isPremiumOwned()) {
                    adsEnabled = false;
                    mAdView.setVisibility(View.INVISIBLE);
                    mAdView.a();
                } else {
                    adsEnabled = true;
                }
            }

            @Override
            public void onReady() {

            }
        });



        // Loaded on every start, so the automatic background follows the current hour each time
        // the screen returns.
        loadBackground();
    }

    /**
     * Toggles between paused and running. Resuming resets lastTickTime so the paused span is not
     * counted, and reposts all three runnables, with finish delayed by the remaining progress. For
     * example, pausing with 42000 ms left means finish fires 42000 ms after resume.
     */
    public void pauseTimer(View view) {
        DebugLog.log("Pausing timer");
        // paused starts false, startTimer leaves it alone and stopTimer sets it back, so the first
        // call takes the pause branch.
        if (paused) {

            lastTickTime = System.currentTimeMillis();
            animHandler.post(progressRunnable);
            mainHandler.postDelayed(tickRunnable, 1000);
            mainHandler.postDelayed(finishRunnable, progressBar.getProgress());

            // With sneaky pause on, the ticking sound is never paused, so it also needs no restart
            // here.
            if (currentPlayer != null && !appSettings.isSneakyPauseOn()) {
                currentPlayer.start();
            }
            skipBackButton.setEnabled(true);
            skipBackButton.setAlpha(1f);
            skipForwardButton.setEnabled(true);
            skipForwardButton.setAlpha(1f);
            startLeftButton.setBackgroundResource(R.drawable.start_left);
        } else {
            animHandler.removeCallbacks(progressRunnable);
            mainHandler.removeCallbacks(finishRunnable);
            mainHandler.removeCallbacks(tickRunnable);

            if (currentPlayer != null && !appSettings.isSneakyPauseOn()) {
                currentPlayer.pause();
            }
            skipBackButton.setEnabled(false);
            skipBackButton.setAlpha(.5f);
            skipForwardButton.setEnabled(false);
            skipForwardButton.setAlpha(.5f);
            startLeftButton.setBackgroundResource(R.drawable.start_left_resume);
        }
        paused = !paused;
    }

    public void showSettings(View view) {
        Intent intent = new Intent(this, SettingsScreenActivity.class);
        startActivity(intent);
    }

    /**
     * Adds one step, capped at the full duration, and reposts finish for the new remaining time.
     * For a 120-second timer with a 10-second step, 100000 ms left becomes 110000, while 115000
     * becomes 125000 and is capped to 120000.
     */
    public void skipBack(View view) {
        mainHandler.removeCallbacks(finishRunnable);
        int newProgress = progressBar.getProgress() + (skipStepSeconds * 1000);
        if (newProgress > durationSeconds * 1000) { newProgress = durationSeconds * 1000; }
        progressBar.setProgress(newProgress);
        mainHandler.postDelayed(finishRunnable, progressBar.getProgress());
    }

    /**
     * Takes one step off. ProgressBar clamps the value at 0, so with 8000 ms left and a 10-second
     * step the progress becomes 0 and finish is posted with no delay, ending the run at once.
     */
    public void skipForward(View view) {
        mainHandler.removeCallbacks(finishRunnable);
        int newProgress = progressBar.getProgress() - (skipStepSeconds * 1000);
        progressBar.setProgress(newProgress);
        mainHandler.postDelayed(finishRunnable, progressBar.getProgress());
    }

    /**
     * A zero duration returns before any screen change. Otherwise the screen is kept on, the
     * halves replace the start button and the bar is filled. For example, 2 minutes and seconds
     * index 3 give 30 + 120 = 150 s, which is 150000 ms.
     */
    public void startTimer(View view) {
        DebugLog.log("Starting timer");

        NumberPicker minutePicker = findViewById(R.id.minutePicker);
        NumberPicker secondsPicker = findViewById(R.id.secondsPicker);


        durationSeconds = secondsPicker.getValue() * 10; // 10 second increments
        durationSeconds += minutePicker.getValue() * 60; // 1 minute increments


        if (durationSeconds == 0) { return; }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        startButton.setVisibility(View.INVISIBLE);
        startLeftButton.setVisibility(View.VISIBLE);
        startRightButton.setVisibility(View.VISIBLE);
        DebugLog.log(String.format("Timer Started for %d", durationSeconds));

        ProgressBar progressBar = findViewById(R.id.progressBar);
        // The max is set before the progress because setProgress clamps to the current max; in the
        // other order a longer run than the previous one would be cut short.
        progressBar.setMax(durationSeconds * 1000);
        progressBar.setProgress(durationSeconds * 1000);

        RotateDrawable rotateDrawable = (RotateDrawable) progressBar.getProgressDrawable();
        GradientDrawable gradientDrawable = (GradientDrawable) rotateDrawable.getDrawable();
        gradientDrawable.setColor(Color.GREEN);

        progressBar.setVisibility(View.VISIBLE);
        // Runs after the bar is set up, because prepareTimerScreen reads durationSeconds to choose
        // the skip step.
        prepareTimerScreen();

        ImageView cover = findViewById(R.id.timer_cover);
        cover.setVisibility(View.VISIBLE);


        lastTickTime = System.currentTimeMillis();
        animHandler.post(progressRunnable);
        mainHandler.postDelayed(tickRunnable, 1000);
        mainHandler.postDelayed(finishRunnable, durationSeconds * 1000);

        loadInterstitialAd();
    }

    /**
     * Called by the stop button, adRunnable and onDestroy, and safe to repeat because every player
     * is null-checked. tickRunnable is not removed here; it ends itself at its next run because
     * the progress is set to 0 below.
     */
    public void stopTimer(View view) {
        DebugLog.log("Stopping timer");

        startButton.setVisibility(View.VISIBLE);
        startLeftButton.setVisibility(View.INVISIBLE);
        startRightButton.setVisibility(View.INVISIBLE);
        durationSeconds = 0;
        paused = false;
        skipBackButton.setText("");
        skipForwardButton.setText("");

        resetControls();

        mainHandler.removeCallbacks(finishRunnable);
        animHandler.removeCallbacks(progressRunnable);

        if (currentPlayer != null) {
            currentPlayer.stop();
            currentPlayer.reset();
            currentPlayer.release();
            currentPlayer = null;
        }
        if (previousPlayer != null) {
            try {
                previousPlayer.stop();
            } catch (IllegalStateException ex) {
                // ignore - the player may not be in a state that can be stopped.
            }
            previousPlayer.reset();
            previousPlayer.release();
            previousPlayer = null;
        }

        progressBar.setProgress(0);

        ImageView img = findViewById(R.id.imageToReveal);
        img.setVisibility(View.INVISIBLE);
        img.clearAnimation();

        // finishPlayer is released only here, since finishRunnable leaves it playing the finish
        // sound.
        if (finishPlayer != null) {
            finishPlayer.stop();
            finishPlayer.reset();
            finishPlayer.release();
            finishPlayer = null;
        }

        ImageView cover = findViewById(R.id.timer_cover);
        cover.setVisibility(View.INVISIBLE);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * A fragment containing a simple view.
     */
    public static class AdFragment extends Fragment {

        /**
         * Stays null until onActivityCreated finds it, which is why the lifecycle methods below
         * check it.
         */
        private AdView adView;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // getView() is the fragment_ad layout returned by onCreateView, which runs before
            // onActivityCreated.
            adView = getView().findViewById(R.id.adView);

            s1.f_2 adRequest = new s1.f_2.a_2().c();

            // Start loading the ad in the background.
            adView.b(adRequest);
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_ad, container, false);
        }

        @Override
        public void onDestroy() {
            // Destroy the AdView.
            if (adView != null) {
                adView.a();
            }
            super.onDestroy();
        }

        @Override
        public void onPause() {
            // Pause the AdView.
            if (adView != null) {
                adView.c();
            }
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Resume the AdView.
            if (adView != null) {
                adView.d();
            }
        }
    }

    // Nothing to do once the ads SDK has finished initializing.
    private static void onAdsInitialized(y1.b_2 status) {
    }
}
