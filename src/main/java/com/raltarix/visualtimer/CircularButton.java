/*
 * A button that accepts presses only inside a circle and ignores presses in the corners of its
 * box. On ACTION_DOWN of an enabled button it measures the distance from the center and, when the
 * press is inside, logs the tap and performs the click right away.
 */
package com.raltarix.visualtimer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import util.Analytics;

public class CircularButton extends Button {
	public CircularButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Euclidean distance test: a point 3 and 4 px from the center is 5 px away, which is inside a
	 * radius of 6 but not of 5.
	 */
	public boolean isInsideCircle(MotionEvent e, float radius, int centerX, int centerY){
		float x2 = (e.getX() - centerX)*(e.getX() - centerX);
		float y2 = (e.getY() - centerY)*(e.getY() - centerY);
		return Math.sqrt(x2 + y2) < radius;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // The radius is 87% of half the width, and both center coordinates use width/2, so a 100
	    // px wide button accepts presses within 43.5 px of (50, 50).
	    if(event.getAction() == MotionEvent.ACTION_DOWN && isEnabled()){	    	
	    	//if the user clicked inside the circle
	        if (isInsideCircle(event, this.getWidth() / 2.0f * 0.87f, this.getWidth()/2, this.getWidth()/2)) {
	            Analytics.logEvent("circle button tap registered");
	            this.performClick();
	            return true;
	        }
	    }
	    // Returning false for every other event, ACTION_UP included, makes the click fire on press
	    // rather than on release.
	    return false;
	}
}
