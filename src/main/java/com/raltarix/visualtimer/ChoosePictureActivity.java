/*
 * Hosts three picture sources behind a segmented control: standard pictures, custom pictures and
 * masks, at indexes 0, 1 and 2. selectSegment restyles the three buttons, swaps the matching
 * fragment into content_frame and keeps that fragment as currentEditor, which the Edit/Done menu
 * item switches in and out of edit mode. The first selection happens in onCreateOptionsMenu rather
 * than onCreate, because selectSegment writes to the menu. That first selection comes from the
 * saved picture mode, and after that the segment buttons' click handlers drive it.
 */
package com.raltarix.visualtimer;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import editing.PictureEditor;

public class ChoosePictureActivity extends AppCompatActivity {

	private PictureEditor currentEditor;
	/**
	 * -1 means no segment is chosen yet, so the first selectSegment call with 0, 1 or 2 always
	 * goes through.
	 */
	private int selectedSegment =   -1;
	/**
	 * Edit mode of the current editor; it is reset to false on every segment change.
	 */
	private boolean editing =  false;
	private Menu menu;
	
	
	/**
	 * Returns early for the segment already shown, so repeated taps don't rebuild the fragment or
	 * reset edit mode.
	 */
	private void selectSegment(int segment) {
		if (segment == selectedSegment)
			return;

		selectedSegment = segment;
		editing =   false;
		// The next fragment is created fresh, so the label goes back to "Edit" to match editing
		// being false.
		menu.findItem(R.id.edit).setTitle("Edit");
		Fragment fragment =   null;
		PictureEditor editor =   null;
		switch (selectedSegment) {
		case 0:
			// The selected button gets a filled background and primary-colored text, and the other
			// two get no background and white text. The left-edge shape is used here, the mid
			// shape for segment 1 and the right shape for segment 2.
			findViewById(R.id.standardButton).setBackgroundResource(R.drawable.segment_control_filled_left);
			((Button)findViewById(R.id.standardButton)).setTextColor(getResources().getColor(R.color.vt_colorPrimary));
			
			findViewById(R.id.customButton).setBackground(null);
			((Button)findViewById(R.id.customButton)).setTextColor(Color.WHITE);
			
			findViewById(R.id.masksButton).setBackground(null);
			((Button)findViewById(R.id.masksButton)).setTextColor(Color.WHITE);
			
			// Standard pictures offer no Edit item, while custom pictures and masks show it.
			menu.findItem(R.id.edit).setVisible(false);
			
			PictureChooserFragment standardFragment =   new PictureChooserFragment();
			fragment =   standardFragment;
			editor =   standardFragment;
			break;
		case 1:
			findViewById(R.id.customButton).setBackgroundResource(R.drawable.segment_control_filled_mid);
			((Button)findViewById(R.id.customButton)).setTextColor(getResources().getColor(R.color.vt_colorPrimary));
			
			findViewById(R.id.standardButton).setBackground(null);
			((Button)findViewById(R.id.standardButton)).setTextColor(Color.WHITE);
			
			findViewById(R.id.masksButton).setBackground(null);
			((Button)findViewById(R.id.masksButton)).setTextColor(Color.WHITE);

			menu.findItem(R.id.edit).setVisible(true);
			
			ChooseCustomPictureFragment customFragment =   new ChooseCustomPictureFragment();
			fragment =   customFragment;
			editor =   customFragment;
			break;
		case 2:
			findViewById(R.id.masksButton).setBackgroundResource(R.drawable.segment_control_filled_right);
			((Button)findViewById(R.id.masksButton)).setTextColor(getResources().getColor(R.color.vt_colorPrimary));
			
			findViewById(R.id.customButton).setBackground(null);
			((Button)findViewById(R.id.customButton)).setTextColor(Color.WHITE);
			
			findViewById(R.id.standardButton).setBackground(null);
			((Button)findViewById(R.id.standardButton)).setTextColor(Color.WHITE);
			
			menu.findItem(R.id.edit).setVisible(true);
			
			ChooseMaskFragment maskFragment =   new ChooseMaskFragment();
			fragment =   maskFragment;
			editor =   maskFragment;
			break;
		}
		
		// fragment stays null for any index other than 0, 1 or 2, so the content and currentEditor
		// are left as they were.
		if (fragment !=  null) {
			// commitAllowingStateLoss lets the swap go through even after the activity's state has
			// been saved.
			getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
			currentEditor =   editor;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_picture);
		
		// allow activity transition
		Transition transition =  new Slide(Gravity.RIGHT);
		transition.excludeTarget(android.R.id.statusBarBackground, true);
		transition.excludeTarget(android.R.id.navigationBarBackground, true);
		transition.setDuration(300);
		Window window = getWindow();
		window.setEnterTransition(transition);
		window.setExitTransition(null);

		if(getResources().getBoolean(R.bool.portrait_only)){
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Zero elevation removes the action bar's shadow so it sits flush with the segment
		// control.
		getSupportActionBar().setElevation(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.choose_picture, menu);
		this.menu = menu;
		// The saved PictureMode's ordinal is used directly as the segment index, so the enum's
		// order must line up with 0 standard, 1 custom, 2 masks.
		selectSegment(new PictureSettings(this).getPictureMode().ordinal());
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
		case R.id.edit:
			// Flips edit mode, relabels the item and passes the new state to whichever fragment
			// selectSegment last installed.
			editing =   !editing;
			if (editing) {
				menu.findItem(R.id.edit).setTitle("Done");
			}
			else {
				menu.findItem(R.id.edit).setTitle("Edit");
			}
			currentEditor.setEditing(editing);
			return true;
		case android.R.id.home:
			finishAfterTransition();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Click handlers for the segment buttons, each passing the fixed index that selectSegment
	 * expects.
	 */
	public void onStandardSegmentSelected(View view) {
		selectSegment(0);
	}

	public void onCustomSegmentSelected(View view) {
		selectSegment(1);
	}
	
	public void onMasksSegmentSelected(View view) {
		selectSegment(2);
	}
}
