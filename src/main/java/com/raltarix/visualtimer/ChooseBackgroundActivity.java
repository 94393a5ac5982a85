/*
 * Shows a list of background pictures to pick from, with an extra first row named "automatic"
 * ahead of the names held in PictureSettings. onCreate builds the settings object and the adapter.
 * The adapter builds each row, loads the row's drawable off the main thread with LoadImageTask and
 * shows a tick on the current choice. Tapping a row stores that name as the background to show and
 * redraws the list, so the tick moves to the new row.
 */
package com.raltarix.visualtimer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import util.Analytics;

public class ChooseBackgroundActivity extends AppCompatActivity {
	private PictureSettings settings;
	private ListView listView;

	/**
	 * Upper-cases only the first character, so "automatic" shows as "Automatic"; null and empty
	 * strings come back unchanged.
	 */
	private String capitalize(String str) {
		if(str == null || str.length() == 0)
			return str;
		else
			return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	class BackgroundAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		Context context;

		public BackgroundAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
		
		@Override
		public int getCount() {
			// One more than the number of background names, because row 0 is the "automatic" entry
			// and not an array item.
			return settings.getBasicBackgrounds().length + 1;
		}

		@Override
		public Object getItem(int position) {
			// Positions are shifted by one to skip the "automatic" row, so position 1 reads array
			// index 0.
			return settings.getBasicBackgrounds()[position - 1];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// A recycled view is reused only if it still has a pictureText child; otherwise a
			// fresh cell is inflated.
			if (convertView == null || vi.findViewById(R.id.pictureText) == null)
				vi = inflater.inflate(R.layout.choose_picture_cell, null);
			
			
			// Uses the same shift as getItem: row 0 is "automatic" and row 3 shows backgrounds[2].
			final String name = (position == 0)? "automatic": settings.getBasicBackgrounds()[position-1];
			TextView pictureText = vi.findViewById(R.id.pictureText);
			ImageView picture = vi.findViewById(R.id.picture);
			ImageView tickMark = vi.findViewById(R.id.tickMark);
			
			pictureText.setText(capitalize(name));

			// The row name is also used as a drawable resource name; getIdentifier returns 0 when
			// no drawable has that name.
			int id = getResources().getIdentifier(name, "drawable", getPackageName());
			Integer actualImage = new Integer(id);

			// The tag records which drawable id this ImageView last asked for, so rebinding a row
			// with the same id starts no second load. A recycled view that needs a different id is
			// hidden and handed to a new LoadImageTask on the thread pool.
			if(picture.getTag() == null || !picture.getTag().equals(actualImage)) {
				picture.setTag(actualImage);
				picture.setVisibility(View.INVISIBLE);
				LoadImageTask loadImageTask = new LoadImageTask(ChooseBackgroundActivity.this, id);
				loadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, picture);
			}
			
			// The tick follows the stored choice by name, and that includes the "automatic" row.
			if(name.equals(settings.getBackgroundToShow()))
				tickMark.setVisibility(View.VISIBLE);
			else
				tickMark.setVisibility(View.INVISIBLE);

			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.logEvent("Choose picture " + name);
					settings.setBackgroundToShow(name);
					// Rebinds the visible rows so the tick moves to the newly chosen one.
					notifyDataSetChanged();
				}
			});
			return vi;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_background);
		
		settings = new PictureSettings(this);

		// allow activity transition
		Transition transition =  new Slide(Gravity.RIGHT);
		// The view slides in from the right on enter, but the system bar backgrounds are excluded
		// so they stay put; the exit transition is cleared.
		transition.excludeTarget(android.R.id.statusBarBackground, true);
		transition.excludeTarget(android.R.id.navigationBarBackground, true);
		transition.setDuration(300);
		Window window = getWindow();
		window.setEnterTransition(transition);
		window.setExitTransition(null);

		listView = findViewById(R.id.listView);
		
		BackgroundAdapter adapter = new BackgroundAdapter(ChooseBackgroundActivity.this);
		listView.setAdapter(adapter);

		// Orientation is locked only where the portrait_only resource is true.
		if(getResources().getBoolean(R.bool.portrait_only)){
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	// The Up button finishes with the reverse of the enter slide.
	        	finishAfterTransition();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

}
