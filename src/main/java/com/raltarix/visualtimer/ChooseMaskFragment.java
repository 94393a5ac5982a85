/*
 * Lets the user pick a mask shape and a background photo for it, storing both in PictureSettings
 * and drawing their combination in a preview. Two adapters feed two single-row grids. The mask
 * grid, with a random mask at cell 0, writes the shared picture index and mask mode. The photo
 * grid writes a separate custom mask picture index. updateMaskPreview rebuilds the preview from
 * both indices after each choice and on resume. Making new mask photos is gated by a purchase
 * check and by a runtime camera permission, whose answer comes back through
 * onRequestPermissionsResult before the mask maker opens.
 */
package com.raltarix.visualtimer;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.Purchase;

import editing.PictureEditor;
import util.Analytics;
import util.ImageStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooseMaskFragment extends Fragment implements PictureEditor, ActivityCompat.OnRequestPermissionsResultCallback {

    private PictureSettings settings;
    private BaseAdapter masksAdapter;
    private BaseAdapter imagesAdapter;
    /**
     * Shows the chosen mask applied to the chosen background photo; it is not driven by an adapter
     * and is redrawn only by updateMaskPreview.
     */
    private ImageView maskPreview;
    private GridView masksGrid;
    private GridView imagesGrid;
    private UpgradeManager billingManager;
    private View upsellContainer;
    private View createButton;

    /**
     * When true, taps in the photo grid delete photos; the mask grid does not read it.
     */
    private boolean editing = false;
    /**
     * Set once camera access is known to be granted; openMaskMaker starts the mask maker only
     * while it is true.
     */
    private boolean cameraPermitted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Get content elements
        View root = inflater.inflate(R.layout.fragment_choose_picture_masks, container, false);
        settings = new PictureSettings(getActivity());
        maskPreview = root.findViewById(R.id.maskPreview);
        imagesAdapter = new ImagesAdapter(getActivity());
        masksAdapter = new MasksAdapter(getActivity());
        masksGrid = root.findViewById(R.id.MasksGridView);
        imagesGrid = root.findViewById(R.id.ImagesGridView);
        masksGrid.setAdapter(masksAdapter);
        imagesGrid.setAdapter(imagesAdapter);

        // onPurchases reruns the upsell check when purchases are reported; onReady writes the
        // premium price from getPrice into the buy button label.
        billingManager = UpgradeManager.getInstance(getActivity(), new UpgradeManager.PurchaseListener() {
            @Override
            public void onPurchases(List<Purchase> purchases) {
                refreshUpsellVisibility();
            }

            @Override
            public void onReady() {
                ((Button)root.findViewById(R.id.buyPremiumButton)).setText(
                        "Unlock Premium - " + billingManager.getPrice("countdown_premium"));
            }
        });
        root.findViewById(R.id.buyPremiumButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchasePremium();
            }
        });
        upsellContainer = root.findViewById(R.id.upsellContainer);
        createButton = root.findViewById(R.id.createButton);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMaskMaker();
            }
        });

        return root;
    }

    private void purchasePremium() {
        billingManager.purchase("countdown_premium");
    }

    /**
     * Before Android M there is no runtime prompt, so the permission is treated as granted. On M
     * and later, a missing grant starts the system prompt and returns at once, leaving
     * cameraPermitted false. The answer arrives later in onRequestPermissionsResult with request
     * code 1234.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1234);
            } else {
                cameraPermitted = true;
            }
        } else {
            cameraPermitted = true;
        }
    }

    /**
     * Either premium or the masks pack unlocks the create button; unlike the custom picture
     * screen, there is no free first item.
     */
    private void refreshUpsellVisibility() {
        if (billingManager.isPremiumOwned() || billingManager.isMasksPackOwned()) {
            upsellContainer.setVisibility(View.GONE);
            createButton.setVisibility(View.VISIBLE);
        } else {
            upsellContainer.setVisibility(View.VISIBLE);
            createButton.setVisibility(View.GONE);
        }
    }

    /**
     * Without a grant, the first tap only asks for permission and opens nothing; the activity is
     * started again from onRequestPermissionsResult once access is granted.
     */
    private void openMaskMaker() {
        requestCameraPermission();
        if (cameraPermitted) {
            startWithTransition(new Intent(getActivity(), ChoseMaskImageActivity.class));
        }
    }

    /**
     * Shown after a denial. Yes asks again through requestCameraPermission, and No only closes the
     * dialog.
     */
    private void showCameraPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Camera Permission")
                .setMessage("Photos taken to use with the Mask Maker require permission to use your camera.\nWould you like to grant access?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestCameraPermission();
                    }
                })
                .setNegativeButton("No", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Cell 0 is the random mask and cell n is mask n-1 from settings, so the count is the mask
     * count plus one; every cell image is a drawable looked up by name.
     */
    private class MasksAdapter extends BaseAdapter {

        private LayoutInflater inflater=null;
        Context context;

        public MasksAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return settings.getMasks().length + 1;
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
            if (view == null) {
                view = inflater.inflate(R.layout.picture_pack_cell_small, null);
            }

            // Save/load image
            String maskName;
            ImageView imageView = view.findViewById(R.id.image);
            ImageView lockImage = view.findViewById(R.id.lockImage);
            View selectionIndicator = view.findViewById(R.id.selectionIndicator);
            ImageView selectionIndicatorImage = view.findViewById(R.id.selectionIndicatorImage);
            if (index == 0) {
                maskName = "random";
            } else {
                maskName = settings.getMasks()[index - 1];
            }
            // Resolves the mask name to a drawable ID in this package by name; getIdentifier
            // returns 0 when no drawable has that name.
            int pictureResourceID = context.getResources().getIdentifier(maskName, "drawable",
                            context.getPackageName());

            // Load mask image
            Integer testTag = new Integer(pictureResourceID);
            if (imageView.getTag() == null || !imageView.getTag().equals(testTag)) {
                imageView.setTag(testTag);
                imageView.setVisibility(View.INVISIBLE);
                new LoadImageTask(context, pictureResourceID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageView);
            }

            // Update selection indicator
            if (index == settings.getPictureToShowIndex() + 1
                    && settings.getPictureMode() == PictureSettings.PictureMode.kMasks) {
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

            // Handle cell taps; the first cell is the random mask
            final int maskIndex = index - 1;
            final String name = maskName;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    settings.setPictureToShowIndex(maskIndex);
                    settings.setPictureMode(PictureSettings.PictureMode.kMasks);

                    Analytics.logEvent("Choose picture " + name);

                    notifyDataSetChanged();

                    // The preview is rebuilt directly because it is not part of either grid.
                    updateMaskPreview();
                }
            });

            return view;
        }
    }

    /**
     * Lists saved background photos with no random cell, so positions map straight onto the stored
     * array. Its selection is the custom mask picture index, kept apart from the mask grid's
     * picture index.
     */
    private class ImagesAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        Context context;

        public ImagesAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return settings.getCustomMaskImages().length;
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
            if (view == null) {
                view = inflater.inflate(R.layout.picture_pack_cell_small, null);
            }

            // Save/load image
            String imageResource;
            ImageView imageView = view.findViewById(R.id.image);
            ImageView lockImage = view.findViewById(R.id.lockImage);
            View selectionIndicator = view.findViewById(R.id.selectionIndicator);
            ImageView selectionIndicatorImage = view.findViewById(R.id.selectionIndicatorImage);
            imageResource = settings.getCustomMaskImages()[index];

            // Load custom image
            if (imageView.getTag() == null || !imageView.getTag().equals(imageResource)) {
                imageView.setTag(imageResource);
                imageView.setVisibility(View.INVISIBLE);
                new LoadImageTask(imageResource).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageView);
            }

            // Update selection indicator
            if (editing) {
                // Editing, so show remove buttons
                view.setBackground(null);
                // While editing, every image shows a remove badge and taps delete it.
                selectionIndicatorImage.setImageResource(R.drawable.remove);
                selectionIndicator.setBackgroundResource(R.drawable.circle_outline_white);
                selectionIndicator.setVisibility(View.VISIBLE);
            } else if (index == settings.getCustomMaskPictureIndex()
                    && settings.getPictureMode() == PictureSettings.PictureMode.kMasks) {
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

            // Handle cell taps
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (editing) {
                        // Deletes the photo file, then drops its path from the saved list; unlike
                        // custom pictures, there is no sound list to keep in step.
                        new File(imageResource).delete();
                        ArrayList<String> images = new ArrayList<>(Arrays.asList(settings.getCustomMaskImages()));

                        // Remove selected index
                        images.remove(index);

                        // Convert back to string arrays
                        String[] imagesOut = images.toArray(new String[images.size()]);

                        // Save
                        settings.saveCustomMaskImages(imagesOut);
                        // Keep the selection on the same image, in any picture mode. Deleting the
                        // selected one resets it to 0, and deleting an earlier one shifts it down,
                        // e.g. selected 2, delete 0 -> 1. With no images left, 0 is past the end
                        // and the preview falls back to no background.
                        if (settings.getCustomMaskPictureIndex() == index) {
                            settings.setCustomMaskPictureIndex(0);
                        } else if (settings.getCustomMaskPictureIndex() > index) {
                            settings.setCustomMaskPictureIndex(settings.getCustomMaskPictureIndex() - 1);
                        }
                        notifyDataSetChanged();
                        // The preview is rebuilt too, because the selected background may have
                        // moved or be gone.
                        updateMaskPreview();
                    } else {
                        // Choosing a photo also switches the picture mode to masks, leaving the
                        // mask grid's picture index as it was.
                        settings.setCustomMaskPictureIndex(index);
                        settings.setPictureMode(PictureSettings.PictureMode.kMasks);

                        Analytics.logEvent("Choose picture " + imageResource);

                        notifyDataSetChanged();

                        updateMaskPreview();
                    }
                }
            });

            return view;
        }
    }

    /**
     * Falls back to the random mask when the index is -1, when another picture mode is active, or
     * when the index is past the mask list, e.g. index 4 with 3 masks. A background index past the
     * photo list, which covers any index when no photos exist, passes null as the background.
     */
    private void updateMaskPreview() {
        int maskIndex = settings.getPictureToShowIndex();
        String mask;
        if (maskIndex == -1 || settings.getPictureMode() != PictureSettings.PictureMode.kMasks
                || maskIndex >= settings.getMasks().length) {
            mask = "random";
        } else {
            mask = settings.getMasks()[maskIndex];
        }
        if (settings.getCustomMaskPictureIndex() >= settings.getCustomMaskImages().length) {
            Bitmap image = ImageStorage.createMaskedImage(getActivity(), null, mask, 140);
            maskPreview.setImageBitmap(image);
        } else {
            String customMaskBg = settings.getCustomMaskImages()[settings.getCustomMaskPictureIndex()];
            Bitmap image = ImageStorage.createMaskedImage(getActivity(), customMaskBg, mask, 140);
            maskPreview.setImageBitmap(image);
        }
    }

    @Override
    public void setEditing(boolean editing)
    {
        // Only the photo grid changes between editing and selecting, so it is the only grid
        // redrawn.
        this.editing = editing;

        refreshUpsellVisibility();
        imagesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code used by requestCameraPermission is handled. An empty result array
        // is treated as a denial.
        switch(requestCode){
            case 1234: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraPermitted = true;

                    // openMaskMaker runs again 100 ms later on this thread's looper. The
                    // permission check inside it now passes, so the mask maker opens.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openMaskMaker();
                        }
                    }, 100);
                } else {
                    // Any denial shows the explanation dialog, whose Yes reopens the system
                    // prompt.
                    showCameraPermissionDialog();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check for purchases
        billingManager.refreshPurchases();

        // Each grid is laid out as one horizontal row: one 80dp column per cell, and a total width
        // of cells × 80dp converted to pixels. E.g. 5 masks at density 2 give 6 columns of 160 px
        // and a width of 960 px.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float density = displayMetrics.density;

        // Resize grid views
        int size = (int)(density * 80.0f); // 80dp
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)((settings.getMasks().length + 1) * 80 * density),
                ViewGroup.LayoutParams.MATCH_PARENT);
        masksGrid.setLayoutParams(params);
        masksGrid.setColumnWidth(size);
        masksGrid.setNumColumns(settings.getMasks().length + 1);
        // The photo grid has no random cell, so its width and column count use the photo count
        // alone.
        params = new LinearLayout.LayoutParams((int)(settings.getCustomMaskImages().length * 80 * density),
                ViewGroup.LayoutParams.MATCH_PARENT);
        imagesGrid.setLayoutParams(params);
        imagesGrid.setColumnWidth(size);
        imagesGrid.setNumColumns(settings.getCustomMaskImages().length);

        // Update UI with saved settings
        imagesAdapter.notifyDataSetChanged();

        // Update preview
        updateMaskPreview();

        // Run last, after the grids and preview are set up, so the create button reflects
        // purchases known at this point.
        refreshUpsellVisibility();
    }

    private void startWithTransition(Intent intent) {
        ActivityOptions options =
                ActivityOptions.makeSceneTransitionAnimation(getActivity());
        startActivity(intent, options.toBundle());
    }
}
