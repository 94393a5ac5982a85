/*
 * Shows a grid of pictures for the standard picture mode: a random cell, then the pictures the
 * user owns, then greyed-out locked ones, with an offer to buy premium for the rest. onCreateView
 * wires together the upgrade manager, the grid adapter and the buy button. Purchase callbacks and
 * onResume refresh the upsell panel and the grid, since which pictures are unlocked depends on
 * ownership. Tapping an unlocked cell stores its index and mode in PictureSettings and redraws the
 * grid to move the highlight.
 */
package com.raltarix.visualtimer;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class PictureChooserFragment extends Fragment implements editing.PictureEditor {
    private GridView pictureGrid;
    private PictureSettings settings;
    private UpgradeManager billing;
    private BaseAdapter adapter;
    private View upsellContainer;

    private void purchasePremium() {
        billing.purchase("countdown_premium");
    }

    private void refreshUpsellVisibility() {
        if (!billing.isPremiumOwned()) {
            upsellContainer.setVisibility(View.VISIBLE);
        } else {
            upsellContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_picture_standard, container, false);
        settings = new PictureSettings(getActivity());

        // Purchase updates change both the upsell panel and the split between unlocked and locked
        // pictures, so both are refreshed; onReady puts the premium price into the buy button's
        // label.
        billing = UpgradeManager.getInstance(getActivity(), new UpgradeManager.PurchaseListener() {
            @Override
            public void onPurchases(List<Purchase> purchases) {
                refreshUpsellVisibility();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onReady() {
                Button b = rootView.findViewById(R.id.buyButton);
                b.setText("Unlock Premium - " + billing.getPrice("countdown_premium"));
            }
        });
        pictureGrid = rootView.findViewById(R.id.gridView);
        adapter = new PictureAdapter(getActivity());
        pictureGrid.setAdapter(adapter);
        TextView premiumTextView = rootView.findViewById(R.id.premiumText);
        // The locked count is read once here, so later purchases do not update this text while the
        // view exists.
        premiumTextView.setText("There are " + settings.getLockedPictures(billing).length + " more Picture Pack pictures available.\n" +
                "You can unlock all InApp Purchases and remove Ads by upgrading to Premium.");
        Button buyButton = rootView.findViewById(R.id.buyButton);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchasePremium();
            }
        });

        upsellContainer = rootView.findViewById(R.id.upsellContainer);

        return rootView;
    }

    @Override
    public void setEditing(boolean editing) {
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume (){
        super.onResume();
        billing.refreshPurchases();
        refreshUpsellVisibility();
    }

    private class PictureAdapter extends BaseAdapter {
        Context context;
        public PictureAdapter(Context context){
            this.context = context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        private LayoutInflater inflater=null;

        @Override
        public int getCount() {
            // One extra cell holds the random choice at position 0; for example, 10 unlocked and 6
            // locked pictures give 17 cells.
            return settings.getStandardPictures(billing).length + settings.getLockedPictures(billing).length + 1;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            String pictureName = null;
            boolean isLocked = false;
            // The first cell is the random choice; unlocked pictures follow, then locked ones
            if (position == 0) {
                pictureName = "random";
            } else {
                // For example, with 10 unlocked pictures, position 11 gives index 10, which is
                // past the unlocked list, so it becomes locked index 0.
                int index = position - 1;
                if (index >= settings.getStandardPictures(billing).length) {
                    int lockedIndex = index - settings.getStandardPictures(billing).length;
                    pictureName = settings.getLockedPictures(billing)[lockedIndex];
                    isLocked = true;
                }
                else {
                    pictureName = settings.getStandardPictures(billing)[index];
                }
            }

            if(convertView == null){
                convertView = inflater.inflate(R.layout.picture_pack_cell_small, null);
            }
            ImageView image = convertView.findViewById(R.id.image);
            ImageView lockImage = convertView.findViewById(R.id.lockImage);
            View selectionIndicator =convertView.findViewById(R.id.selectionIndicator);
            // getIdentifier resolves the picture name to a drawable id in this package and returns
            // 0 when no drawable has that name.
            int resid = context.getResources().getIdentifier(pictureName, "drawable", context.getPackageName());
            Integer incomingResourceIdTag = new Integer(resid);
            // Views are recycled, so the tag records which resource this cell's image should show.
            // A new load starts only when the tag changes, and the image stays hidden until
            // LoadImageTask finds the tag unchanged and shows the bitmap. Loads run in parallel on
            // the thread pool.
            if (image.getTag() == null || !image.getTag().equals(incomingResourceIdTag)) {
                image.setTag(incomingResourceIdTag);
                image.setVisibility(View.INVISIBLE);
                (new LoadImageTask(context, resid))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image);
            }

            // A cell's position is one more than the stored index, so the random cell at position
            // 0 matches the index -1 that means random selection.
            if (position - 1 == settings.getPictureToShowIndex() && settings.getPictureMode() == PictureSettings.PictureMode.kStandard) {
                selectionIndicator.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.circle_outline_yellow);
            } else {
                selectionIndicator.setVisibility(View.INVISIBLE);
                convertView.setBackground(null);
            }
            if (isLocked) {
                convertView.setAlpha(0.6f);
                lockImage.setVisibility(View.VISIBLE);
                // Removing the listener stops a recycled view from still acting on a tap meant for
                // the unlocked picture it showed before.
                convertView.setOnClickListener(null);
            } else {
                convertView.setAlpha(1.0f);
                lockImage.setVisibility(View.GONE);
                final String finalPictureName = pictureName;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position 0 stores -1, which PictureSettings treats as choosing at random
                        // from the unlocked pictures.
                        settings.setPictureToShowIndex(position - 1);
                        settings.setPictureMode(PictureSettings.PictureMode.kStandard);
                        debug.DebugLog.log("Choose picture " + finalPictureName);
                        notifyDataSetChanged();
                    }
                });
            }

            return convertView;
        }
    }
}
