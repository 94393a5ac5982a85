// Stand-in for the particle library: shows the particle image count times over the emitter for
// timeToLive ms, then removes them. No physics.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

public class ParticleSystem {
    private final Activity activity;
    private final int drawableId;
    private final long timeToLive;

    public ParticleSystem(Activity activity, int maxParticles, int drawableId, long timeToLive) {
        this.activity = activity;
        this.drawableId = drawableId;
        this.timeToLive = timeToLive;
    }

    /**
     * These ranges are ignored, unlike in Leonids, where they set each particle's speed, spin and
     * size.
     */
    public ParticleSystem setSpeedRange(float min, float max) {
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float min, float max) {
        return this;
    }

    public ParticleSystem setScaleRange(float min, float max) {
        return this;
    }

    /**
     * Particles stay still at random spots over the emitter instead of flying out.
     */
    public void oneShot(View emitter, int count) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        int[] emitterAt = new int[2];
        int[] rootAt = new int[2];
        emitter.getLocationInWindow(emitterAt);
        root.getLocationInWindow(rootAt);
        Random random = new Random();
        FrameLayout layer = new FrameLayout(activity);
        for (int i = 0; i < count; i++) {
            ImageView particle = new ImageView(activity);
            particle.setImageResource(drawableId);
            particle.setX(emitterAt[0] - rootAt[0] + random.nextInt(Math.max(1, emitter.getWidth())));
            particle.setY(emitterAt[1] - rootAt[1] + random.nextInt(Math.max(1, emitter.getHeight())));
            layer.addView(particle, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.addView(layer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.postDelayed(() -> root.removeView(layer), timeToLive);
    }
}
