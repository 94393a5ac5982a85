/*
 * Clips the image view to a rounded rectangle whose corner radius is half its width, so a square
 * view draws as a circle.
 */
package com.raltarix.visualtimer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

    public RoundedImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onDraw(final Canvas canvas) {
        // Integer division runs before the float conversion, so a width of 201 gives 100.
        final float radius = getWidth()/2;
        final Path clippath = new Path();
        clippath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(clippath);
        super.onDraw(canvas);
    }
}
