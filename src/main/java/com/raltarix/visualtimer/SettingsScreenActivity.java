/*
 * Shows the app's switches and the current picture and background choices, and offers premium and
 * remove-ads purchases. Each switch is loaded from PictureSettings once in onCreate and writes
 * back on every change. onResume gets an UpgradeManager with a listener that shows or hides the
 * purchase sections and puts prices on the buy buttons. It then rechecks purchases and refreshes
 * both summary texts. The tap handlers open the picture and background choosers or start a
 * purchase of a named product.
 */
package com.raltarix.visualtimer;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;

import util.Analytics;

import java.util.List;

public class SettingsScreenActivity extends AppCompatActivity {

	private UpgradeManager billingManager;
	private PictureSettings settings;
	private TextView pictureDetailsText;
	private TextView backgroundDetailsText;
	private Switch childModeSwitch;
	private Switch slowRevealSwitch;
	private Switch playTickingSwitch;
	private Switch sneakyPauseSwitch;
	private View premiumContainer;
	private View removeAdsContainer;
	private View premiumDivider;
	private Button buyPremiumButton;
	private Button removeAdsButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_screen);

		// Get content stuff
		settings = new PictureSettings(this);
		pictureDetailsText = findViewById(R.id.pictureToRevealDetails);
		backgroundDetailsText = findViewById(R.id.backgroundDetails);
		childModeSwitch = findViewById(R.id.childModeSwitch);
		slowRevealSwitch = findViewById(R.id.slowRevealSwitch);
		playTickingSwitch = findViewById(R.id.playTickingSwitch);
		sneakyPauseSwitch = findViewById(R.id.sneakyPauseSwitch);
		premiumContainer = findViewById(R.id.premium_container);
		premiumDivider = findViewById(R.id.premium_divider);
		buyPremiumButton = findViewById(R.id.buy_premium_btn);
		removeAdsContainer = findViewById(R.id.remove_ads_container);
		removeAdsButton = findViewById(R.id.remove_ads_btn);

		// Update UI with saved settings
		childModeSwitch.setChecked(settings.isChildModeOn());
		slowRevealSwitch.setChecked(settings.isSlowlyRevealPicOn());
		playTickingSwitch.setChecked(settings.isPlayTickingNoiseOn());
		sneakyPauseSwitch.setChecked(settings.isSneakyPauseOn());

		// Set changed handlers
		childModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setChildModeOn(isChecked);
			}
		});
		slowRevealSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setSlowlyRevealPic(isChecked);
			}
		});
		playTickingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setPlayTickingNoiseOn(isChecked);
			}
		});
		sneakyPauseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			settings.setSneakyPauseOn(isChecked);
		}
		});

		// Setup orientation
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new listener is passed on every resume, so its callbacks update this activity's views.
		billingManager = UpgradeManager.getInstance(this, new UpgradeManager.PurchaseListener() {
			@Override
			public void onPurchases(List<Purchase> purchases) {
				// Premium covers everything, so all three purchase views hide. With only
				// remove-ads owned, that offer and the divider hide while the premium offer keeps
				// its current visibility. With neither owned, all three show.
				if (billingManager.isPremiumOwned()) {
					premiumContainer.setVisibility(View.GONE);
					premiumDivider.setVisibility(View.GONE);
					removeAdsContainer.setVisibility(View.GONE);
				} else {
					if (billingManager.isRemoveAdsOwned()) {
						removeAdsContainer.setVisibility(View.GONE);
						premiumDivider.setVisibility(View.GONE);
					}  else {
						premiumContainer.setVisibility(View.VISIBLE);
						premiumDivider.setVisibility(View.VISIBLE);
						removeAdsContainer.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onReady() {
				buyPremiumButton.setText("Buy Now - " + billingManager.getPrice("countdown_premium"));
				removeAdsButton.setText("Buy Now - " + billingManager.getPrice("countdown_remove_ads"));
			}
		});

		// Check for purchases
		billingManager.refreshPurchases();

		// Update UI in case anything has changed
		pictureDetailsText.setText(capitalize(settings.chooseRandomPicture(billingManager).displayName));
		backgroundDetailsText.setText(capitalize(settings.getBackgroundToShow()));

		// Clean up
		billingManager.release();
	}

	/**
	 * Uppercases only the first character and returns null or empty input unchanged, e.g. "forest"
	 * becomes "Forest".
	 */
	private String capitalize(String string) {
		if (string == null || string.length() == 0) {
			return string;
		} else {
			return string.substring(0, 1).toUpperCase() + string.substring(1);
		}
	}

	/**
	 * Public with a single View argument, the form a layout onClick attribute calls; the other tap
	 * handlers below have the same form.
	 */
	public void choosePictureTapped(View view) {
		startWithTransition(new Intent(this, ChoosePictureActivity.class));
		Analytics.logEvent("Choose picture tapped");
	}

	public void chooseBackgroundTapped(View view) {
		startWithTransition(new Intent(this, ChooseBackgroundActivity.class));
		Analytics.logEvent("Choose background tapped");
	}

	private void startWithTransition(Intent intent) {
		ActivityOptions options =
				ActivityOptions.makeSceneTransitionAnimation(this);
		startActivity(intent, options.toBundle());
	}

	public void buyPremium(View view) {
		// Uses the same product ID that onReady prices, so the button label and the purchase refer
		// to one product.
		billingManager.purchase("countdown_premium");
	}

	public void buyNoAds(View view) {
		// Matches the remove-ads product ID priced in onReady.
		billingManager.purchase("countdown_remove_ads");
	}
}
