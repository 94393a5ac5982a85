/*
 * A button that responds only to a press landing inside a circle shifted to its left or right
 * side, per leftAligned. onTouchEvent builds that circle from the view size and tests the press
 * with isTapInside.
 */
package com.raltarix.visualtimer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import debug.DebugLog;

public class SemiCircleButton extends Button {

    public boolean leftAligned = true;

    public SemiCircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Compares the distance from the centre with the radius, so a point exactly on the edge counts
     * as outside.
     */
    public boolean isTapInside(MotionEvent event, float radius, float centerX, float centerY) {

        // (x - center_x)^2 + (y - center_y)^2 < radius^2
        float firstPart = event.getX() - centerX;
        firstPart *= firstPart;

        float secondPart = event.getY() - centerY;
        secondPart *= secondPart;

        double val = Math.sqrt(firstPart + secondPart);

        return val < radius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only an ACTION_DOWN on an enabled button that hits the circle is consumed; every other
        // case returns false, so the view does not take the rest of the gesture.
        boolean hitRegistered = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN && isEnabled()) {
            // The radius is 0.87 of the width and the centre is moved half a radius off the
            // middle. For a width of 200 this gives radius 174 and centreX 13 when left-aligned,
            // or 187 otherwise.
            float radius = getWidth() * 0.87f;
            float centerY = getHeight() / 2.0f;
            float centerX;

            if (leftAligned) {
                centerX = getWidth() / 2.0f - radius / 2.0f;
            } else {
                centerX = getWidth() / 2.0f + radius / 2.0f;
            }

            if (isTapInside(event, radius, centerX, centerY)) {

                DebugLog.log("Semi circle button - tap registered");
                performClick();

                hitRegistered = true;
            }
        }

        // return true if touch event was handled
        return hitRegistered;
    }
}
