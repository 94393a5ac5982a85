/*
 * Shows the user's saved pictures from PictureSettings in a grid, and writes the chosen index and
 * custom mode back to those settings when a cell is tapped. The adapter reads the picture list
 * from settings on every count and bind. Each change is therefore saved first and then followed by
 * notifyDataSetChanged so the redraw sees it. UpgradeManager reports prices and purchases through
 * a listener, which labels the buy button and decides whether the create button or the premium
 * upsell is shown. The host switches delete mode through setEditing, and onResume rechecks
 * purchases and redraws after the picture creator returns.
 */
package com.raltarix.visualtimer;

import android.app.ActivityOptions;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.billingclient.api.Purchase;

import editing.PictureEditor;
import util.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid of user-made pictures with a random-picture cell at position 0. While editing is
 * set, taps delete pictures instead of selecting them.
 */
public class ChooseCustomPictureFragment extends Fragment implements PictureEditor {

	/**
	 * Holds the picture list, the selected index and the picture mode; the adapter reads it on
	 * each call instead of caching the list here.
	 */
	private PictureSettings settings;
	private BaseAdapter adapter;
	private GridView gridView;
	private UpgradeManager billingManager;
	private View upsellContainer;
	private View createButton;
	/**
	 * When true, taps on custom cells delete them; it is changed only through setEditing.
	 */
	private boolean editing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Get content elements
		View root = inflater.inflate(R.layout.fragment_choose_picture_custom, container, false);
		settings = new PictureSettings(getActivity());
		gridView = root.findViewById(R.id.gridView);
		adapter = new CustomPictureAdapter(getActivity());
		gridView.setAdapter(adapter);

		// onPurchases reruns the upsell check when purchases are reported; onReady writes the
		// premium price from getPrice into the buy button label.
		billingManager = UpgradeManager.getInstance(getActivity(), new UpgradeManager.PurchaseListener() {
			@Override
			public void onPurchases(List<Purchase> purchases) {
				refreshUpsellVisibility();
			}

			@Override
			public void onReady() {
				((Button)root.findViewById(R.id.buyButton)).setText(
						"Unlock Premium - " + billingManager.getPrice("countdown_premium"));
			}
		});
		root.findViewById(R.id.buyButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				purchasePremium();
			}
		});
		root.findViewById(R.id.createButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCustomImageCreator();
			}
		});
		upsellContainer = root.findViewById(R.id.upsellContainer);
		createButton = root.findViewById(R.id.createButton);

		return root;
	}

	private void purchasePremium() {
		billingManager.purchase("countdown_premium");
	}

	/**
	 * The first custom picture is free. With none saved, or with premium owned, the create button
	 * shows; otherwise the upsell replaces it. E.g. 0 pictures gives create, and 2 pictures
	 * without premium gives the upsell.
	 */
	private void refreshUpsellVisibility() {
		if (settings.getCustomPictureImages().length < 1 || billingManager.isPremiumOwned()) {
			upsellContainer.setVisibility(View.GONE);
			createButton.setVisibility(View.VISIBLE);
		} else {
			upsellContainer.setVisibility(View.VISIBLE);
			createButton.setVisibility(View.GONE);
		}
	}

	private void openCustomImageCreator() {
		startWithTransition(new Intent(getActivity(), CustomImageActivity.class));
	}

	/**
	 * Cell 0 is the random picture and cell n is custom picture n-1, so the count is the saved
	 * picture count plus one; getItem and getItemId return fixed values.
	 */
	private class CustomPictureAdapter extends BaseAdapter {

		private LayoutInflater inflater=null;
		Context context;

		public CustomPictureAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return settings.getCustomPictureImages().length + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int index, View view, ViewGroup parent) {
			// A recycled cell comes back with the previous cell's tag, indicator and listener, so
			// all of them are set again on every bind.
			if (view == null) {
				view = inflater.inflate(R.layout.picture_pack_cell_small, null);
			}

			// Save/load image
			String imageResource;
			ImageView imageView = view.findViewById(R.id.image);
			ImageView lockImage = view.findViewById(R.id.lockImage);
			View selectionIndicator = view.findViewById(R.id.selectionIndicator);
			ImageView selectionIndicatorImage = view.findViewById(R.id.selectionIndicatorImage);
			if (index == 0) {
				imageResource = "random";
				int pictureResourceID = getResources().getIdentifier(imageResource, "drawable",
						getActivity().getPackageName());

				// Load random image
				Integer testTag = new Integer(pictureResourceID);
				if (imageView.getTag() == null || !imageView.getTag().equals(testTag)) {
					imageView.setTag(testTag);
					// Hidden before the asynchronous load starts, so the previous cell's picture
					// is not left showing here.
					imageView.setVisibility(View.INVISIBLE);
					new LoadImageTask(context, pictureResourceID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageView);
				}
			}
			else{
				imageResource = settings.getCustomPictureImages()[index-1];

				// Load custom image
				if (imageView.getTag() == null || !imageView.getTag().equals(imageResource)) {
					imageView.setTag(imageResource);
					imageView.setVisibility(View.INVISIBLE);
					new LoadImageTask(imageResource).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageView);
				}
			}

			// Update selection indicator
			if(editing){
				// Editing, so show remove buttons
				if(index == 0) {
					view.setBackground(null);
					selectionIndicator.setVisibility(View.INVISIBLE);
				} else {
					view.setBackground(null);
					selectionIndicatorImage.setImageResource(R.drawable.remove);
					selectionIndicator.setBackgroundResource(R.drawable.circle_outline_white);
					selectionIndicator.setVisibility(View.VISIBLE);
				}
			} else if (index == settings.getPictureToShowIndex() + 1
					&& settings.getPictureMode() == PictureSettings.PictureMode.kCustom) {
				selectionIndicator.setVisibility(View.VISIBLE);
				selectionIndicatorImage.setImageResource(R.drawable.tick);
				view.setBackgroundResource(R.drawable.circle_outline_yellow);
				selectionIndicator.setBackgroundResource(R.drawable.circle_outline_yellow);
			} else {
				selectionIndicator.setVisibility(View.INVISIBLE);
				view.setBackground(null);
			}

			// Cells are never shown as locked
			view.setAlpha(1);
			lockImage.setVisibility(View.GONE);

			// Handle cell taps; the first cell is the random picture
			final int pictureIndex = index - 1;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(editing){
						if(pictureIndex >= 0){
							// Deletes the image file, then removes the same position from both the
							// image list and the sound list so the two stay matched by index.
							new File(imageResource).delete();
							ArrayList<String> images = new ArrayList<>(Arrays.asList(settings.getCustomPictureImages()));
							ArrayList<String> sounds = new ArrayList<>(Arrays.asList(settings.getCustomPictureSounds()));

							// Remove selected index
							images.remove(pictureIndex);
							sounds.remove(pictureIndex);

							// Convert back to string arrays
							String[] imagesOut = images.toArray(new String[images.size()]);
							String[] soundsOut = sounds.toArray(new String[sounds.size()]);

							// Save
							settings.saveCustomPictures(imagesOut, soundsOut);
							// Keeps the selection on the same picture after the list shrinks.
							// Deleting the selected one falls back to the first picture, or to -1
							// (random) when none remain. Deleting an earlier one shifts the index
							// down, e.g. selected 3, delete 1 gives 2.
							if (settings.getPictureMode() == PictureSettings.PictureMode.kCustom) {
								if (settings.getPictureToShowIndex() == pictureIndex) {
									if (imagesOut.length > 0) {
										settings.setPictureToShowIndex(0);
									} else {
										settings.setPictureToShowIndex(-1);
									}
								} else if (settings.getPictureToShowIndex() > pictureIndex) {
									settings.setPictureToShowIndex(settings.getPictureToShowIndex() - 1);
								}
							}
							notifyDataSetChanged();
						}
					}
					else {
						// Index and mode are saved before notifyDataSetChanged so the redraw reads
						// the new selection.
						settings.setPictureToShowIndex(pictureIndex);
						settings.setPictureMode(PictureSettings.PictureMode.kCustom);

						Analytics.logEvent("Choose picture " + imageResource);

						notifyDataSetChanged();
					}
				}
			});

			return view;
		}
	}

	@Override
	public void setEditing(boolean editing)
	{
		this.editing = editing;

		refreshUpsellVisibility();

		// The redraw swaps ticks for remove badges on every custom cell, or back again.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The creator may have added pictures while paused, so purchases are rechecked and both
		// the grid and the first-picture-free check are rerun.
		billingManager.refreshPurchases();
		adapter.notifyDataSetChanged();
		refreshUpsellVisibility();
	}

	private void startWithTransition(Intent intent) {
		ActivityOptions options =
				ActivityOptions.makeSceneTransitionAnimation(getActivity());
		startActivity(intent, options.toBundle());
	}
}
