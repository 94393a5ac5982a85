/*
 * Manages in-app purchases for a fixed list of seven product IDs through a billing client held by
 * one shared instance. When onBillingSetupFinished sees b() of 0, it requests product details,
 * which are cached by ID for prices and purchase launches, and it also requests existing
 * purchases. Each purchase whose signature verifies has its token stored; if its c() is 1, it is
 * acknowledged when needed and sets one ownership flag per recognised product ID. The caller's
 * PurchaseListener is told on the main thread through onReady and onPurchases. getInstance must be
 * called first, and each call swaps in the current activity and listener.
 */
package com.raltarix.visualtimer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UpgradeManager implements billing.ConnectionListener, billing.ProductDetailsListener, billing.PurchasesUpdateListener, billing.AcknowledgeListener {

	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * partly built instance.
	 */
	private static volatile UpgradeManager instance = null;

	private com.android.billingclient.api.a_2 billingClient;
	/**
	 * Every ID here is queried for details, and the same strings are matched in processPurchases,
	 * so adding a product means extending this array, the switch, a flag and a getter.
	 */
	private static final String[] productIds = {"countdown_remove_ads", "countdown_premium", "countdown_pack_ocean", "countdown_pack_transport", "countdown_pack_animals", "countdown_pack_cartoon", "countdown_pack_masks"};
	/**
	 * Reassigned only in onProductDetailsResponse after a successful, non-empty response; the
	 * whole map is replaced, so IDs missing from the latest response drop out. purchase and
	 * getPrice read it.
	 */
	Map<String, com.android.billingclient.api.e_2> productDetailsById = new java.util.HashMap();
	/**
	 * Rebuilt on each processPurchases call from purchases that pass the signature check.
	 */
	private ArrayList<String> purchaseTokens = new ArrayList<String>();
	/**
	 * The ownership flags are only ever set to true, never cleared, so a product seen as owned
	 * stays owned for the life of the instance.
	 */
	private boolean removeAdsOwned;
	private boolean premiumOwned;
	private boolean oceanPackOwned;
	private boolean transportPackOwned;
	private boolean animalsPackOwned;
	private boolean cartoonPackOwned;
	private boolean masksPackOwned;

	/**
	 * Counts reconnect attempts; with maxRetries at 3, at most three g(this) calls follow the
	 * constructor's.
	 */
	private int retryCount = 0;
	private final int maxRetries = 3;

	/**
	 * Both fields are overwritten by each getInstance call: launchPurchaseFlow uses activity, and
	 * listener receives the main-thread notifications.
	 */
	public Activity activity = null;
	public PurchaseListener listener = null;

	//singleton thread-safe double check implementation
	public static UpgradeManager getInstance(Activity activity, PurchaseListener listener)
    {
        // The unlocked check skips the lock once the instance exists; the check inside the lock
        // stops two racing threads from both constructing it.
        if (instance == null)
        {
            synchronized (UpgradeManager.class)
            {
                if (instance == null)
                {
                    // Only the first caller's activity builds the client; later activities are
                    // just stored below.
                    instance = new UpgradeManager(activity);
                }
            }
        }

        // Assigned outside the lock, so the last caller wins and an earlier listener stops getting
        // callbacks.
        instance.activity = activity;
        instance.listener = listener;
        return instance;
    }
	
	private UpgradeManager( Activity activity )
	{
		// Built from the activity's base context, with this manager passed to c and then, as
		// ConnectionListener, to g.
		billingClient = com.android.billingclient.api.a_2
				.d( activity.getBaseContext() )
				.c( this )
				.b()
				.a();

		billingClient.g( this );
	}


	/**
	 * Verifica las compras existentes de los diferentes paquetes.
	 * */
	private void processPurchases(List<Purchase> purchasesResult)
	{
		// A fresh list each call, so tokens from an earlier batch are dropped.
		purchaseTokens = new ArrayList<>();

		for( Purchase purchase : purchasesResult )
		{
			// A purchase that fails the check is skipped entirely: no acknowledgement, no flag and
			// no token.
			if (!verifySignature(purchase.a(), purchase.e()))
			{
				Log.i("UpgradeManagerV2", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
				continue;
			}

			// Only purchases whose c() returns 1 are acknowledged and unlock products; others with
			// a valid signature still have their token recorded below.
			if ( purchase.c() == 1 )
			{
				// confirmar la compra si todavia no se ha hecho
				// comprobamos primero si ya se ha verificado yá...
				if( !(purchase.f()) )
				{
					// aqui hacemos el acknowledge...
					billing.AcknowledgeParams acknowledgePurchaseParams = billing.AcknowledgeParams.newBuilder()
							.setPurchaseToken( purchase.d() )
							.build();

					// The reply arrives in onAcknowledgeResponse, which only logs it; the flags
					// below are set without waiting for it.
					billingClient.a( acknowledgePurchaseParams, this );
				}

				// there can be a list of products associated to a purchase
				for( String productId : purchase.b() )
				{
					// Unknown IDs fall to default and change nothing. Example: a purchase listing
					// countdown_premium and countdown_pack_ocean sets both premiumOwned and
					// oceanPackOwned.
					switch( productId )
					{
						case "countdown_remove_ads":
							// remove ads
							debug.DebugLog.log("Ads removed");
							removeAdsOwned = true;
							break;

						case "countdown_premium":
							debug.DebugLog.log("Premium user");
							premiumOwned = true;
							break;

						case "countdown_pack_ocean":
							debug.DebugLog.log("Picture pack Ocean");
							oceanPackOwned = true;
							break;

						case "countdown_pack_transport":
							debug.DebugLog.log("Picture pack Transport");
							transportPackOwned = true;
							break;

						case "countdown_pack_animals":
							debug.DebugLog.log("Picture pack Animals");
							animalsPackOwned = true;
							break;

						case "countdown_pack_cartoon":
							debug.DebugLog.log("Picture pack Cartoon");
							cartoonPackOwned = true;
							break;

						case "countdown_pack_masks":
							debug.DebugLog.log("Picture pack Masks");
							masksPackOwned = true;
							break;

						default:
							// Error de producto, no reconocido
							break;
					}
				}
			}

			// guardamos el token de compra
			purchaseTokens.add( purchase.d() );
		}

		// delivers purchase info
		if(listener != null)
		{
			// Posted so the listener runs on the main thread; notifyPurchasesUpdated checks
			// listener again because getInstance may replace it, even with null, before the post
			// runs.
			new Handler(Looper.getMainLooper()).post( () -> notifyPurchasesUpdated(purchasesResult) );
		}
	}

	private void notifyPurchasesUpdated(List purchasesResult)
	{
		if(listener != null)
			listener.onPurchases(purchasesResult);
	}

	private void notifyBillingReady()
	{
		if(listener != null)
			listener.onReady();
	}

	/* Verifies the signature of a purchase against the app's public key. */
	private boolean verifySignature(String signData, String signature)
	{
		try {
			// An IOException from the verifier counts as a failed check, so that purchase is
			// skipped instead of the exception escaping.
			return security.SignatureVerifier.verify("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArtEED4dTWA6HxX/NIa+UJu88zxqOcXkMtA7VZayGzsoR8R5twXDfM7oJPgDK4eEsti8ABYFtdxAvLsX/Re6BjJVr3KFrFst1e4cuQCI5i4r36yxoFqEtbWL+A2o8fO7wJmskxlWmTI5K8hthCIvTxPE8lVScexvKIKnKUEVmUMuJUAdPxKeDpp9EKNN44nAhUhgNRCTN7ayygJI/50i5+A0iWXRQTcYiKTcynFgKQiI/sFeqff2eZlEhozT/C28G3vNAPF1IcyshcvuSfcepadqtI6i3x6T8iXB1ypHPHYF+UZheMchFEi8KsP0Bky60qA9uUMzLg+EYG9TOIelIbQIDAQAB", signData, signature);
		} catch (IOException e) {
			Log.e("UpgradeManagerV2", "Got an exception trying to validate a purchase: " + e);
			return false;
		}
	}

	public void purchase(String sku)
	{
		// Cached details launch the flow at once. Otherwise all product details are requested, and
		// the flow starts for the first entry whose b() equals sku; a non-zero b() or no match
		// launches nothing, and that fallback does not fill the cache.
		com.android.billingclient.api.e_2 productDetailsObj = productDetailsById.get(sku);

		if( productDetailsObj != null )
		{
			launchPurchaseFlow(productDetailsObj);
		}
		else
		{
			this.queryProductDetails(new billing.ProductDetailsListener()
			{
				@Override
				public void onProductDetailsResponse(com.android.billingclient.api.d_2 billingResult, List<com.android.billingclient.api.e_2> productDetailsList)
				{
					if (billingResult.b() == 0)
					{
						Iterator iterator = productDetailsList.iterator();

						while(iterator.hasNext())
						{
							com.android.billingclient.api.e_2 productDetails = (com.android.billingclient.api.e_2)iterator.next();
							if (productDetails.b().equals(sku))
							{
								UpgradeManager.this.launchPurchaseFlow(productDetails);
								break;
							}
						}
					}

				}
			});
		}
	}

	private void launchPurchaseFlow(com.android.billingclient.api.e_2 productDetails)
	{
		if (productDetails == null)
		{
			debug.DebugLog.log("Null ProductDetails passed to purchase()");
		}
		else
		{
			debug.DebugLog.log("Attempting to start purchase flow for " + productDetails.b());

			// A single-entry params list, so each flow covers exactly this one product.
			List<com.android.billingclient.api.c_2.b_2> productDetailsParamsList = new ArrayList();
			productDetailsParamsList.add( com.android.billingclient.api.c_2.b_2.a()
					.b(productDetails)
					.a());

			com.android.billingclient.api.c_2 billingFlowParams = com.android.billingclient.api.c_2.a()
					.b(productDetailsParamsList)
					.a();

			// Uses the activity stored by the most recent getInstance call.
			billingClient.c(activity, billingFlowParams);
		}
	}


	//region PRODUCT DETAILS
	//ProductDetailsResponseListener --------------------------------------------------------------------------------------------------------------------------------
	private void queryProductDetails(billing.ProductDetailsListener listener)
	{
		if( billingClient!=null )
		{
			ArrayList<com.android.billingclient.api.f_2.b_2> productDetailsParams = new ArrayList<>();

			// Requests every ID in productIds with type "inapp", so one response covers all seven
			// products.
			for( String id:productIds )
				productDetailsParams.add( com.android.billingclient.api.f_2.b_2.a()
						.b( id )
						.c( "inapp" )	// PRODUCT_TYPE_INAPP
						.a() );

			com.android.billingclient.api.f_2 queryProductDetailsParams = com.android.billingclient.api.f_2.a()
					.b(productDetailsParams)
					.a();

			// The reply goes to the given listener: this manager at setup and on refresh (caching
			// and onReady), or the anonymous listener in purchase (launch only, no caching).
			billingClient.e(queryProductDetailsParams, listener);
		}
	}


	@Override
	public void onProductDetailsResponse(com.android.billingclient.api.d_2 billingResult,	List<com.android.billingclient.api.e_2> productDetailsList)
	{
		// On an error, the b() value is logged and the existing cache is kept; an empty successful
		// list also keeps the old map.
		if( billingResult.b() != 0 )
			debug.DebugLog.log("Unsuccessful query for InApps. Error code: " + billingResult.b() );

		else if( productDetailsList.size() > 0 )
		{
			productDetailsById = new HashMap<>( productDetailsList.size() );

			for( com.android.billingclient.api.e_2 productDetails : productDetailsList )
				productDetailsById.put( productDetails.b(), productDetails );
		}

		// We know now that Billing is ready
		if(listener != null)
			new Handler(Looper.getMainLooper()).post( () -> notifyBillingReady() );
	}
	//endregion PRODUCT DETAILS

	
	
	
	//region VERIFICAR COMPRAS
	// PurchasesUpdatedListener --------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onPurchasesUpdated(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases) {
		// Only a b() of 0 with a non-null list is processed; any other reply leaves the flags and
		// tokens unchanged.
		if ( billingResult.b() == 0 && purchases != null )
			processPurchases(purchases);

		// Other response codes, including a user cancelling the purchase flow, are not handled.
		else
		{
			billingResult.b();
		}
	}

	// AcknowledgePurchaseResponseListener() --------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onAcknowledgeResponse(com.android.billingclient.api.d_2 billingResult)
	{
		if ( billingResult.b() == 0 )
			debug.DebugLog.log("Purchase acknowledged");
		else
			debug.DebugLog.log("ERROR: Purchase not acknowledged "+billingResult.a());
	}

	// BillingClientStateListener ---------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onBillingSetupFinished(com.android.billingclient.api.d_2 billingResult)
	{
		// Both queries start here only when b() is 0; otherwise neither starts and no listener is
		// told.
		if ( billingResult.b() == 0 )
		{
			// The BillingClient is ready. You can query purchases here...
			queryProductDetails(this);
			queryPurchases();
		}
	}

	@Override
	public void onBillingServiceDisconnected()
	{
		// Calls g(this) again, up to maxRetries times; after three retries, later disconnects are
		// ignored.
		if (retryCount < maxRetries)
		{
			retryCount++;
			billingClient.g( this );
		}
	}
	
	
	// QueryPurchases --------------------------------------------------------------------------------------------------------------------------------
	private void queryPurchases()
	{
		// Results reach onPurchasesQueried, which feeds the same processPurchases path as purchase
		// updates.
		if ( billingClient != null )
			billingClient.f(
					billing.PurchaseQueryParams.newBuilder()
							.setProductType("inapp")
							.build(),
							this::onPurchasesQueried
			);
	}

	// En el PURCHASE_UPDATE o queryPurchases() obtenemos una lista de los productos comprados
	private void onPurchasesQueried(com.android.billingclient.api.d_2 billingResult, List purchasesList)
	{
		processPurchases( purchasesList );
	}
	//endregion VERIFICAR COMPRAS


	//region GETTERS
	public String getPrice(String item)
	{
		// Returns "..." when the item is not cached yet or the cached details' a() is null;
		// otherwise the string from that object's a().
		com.android.billingclient.api.e_2 productDetailsObj = productDetailsById.get(item);

		if( productDetailsObj != null )
		{
			com.android.billingclient.api.e_2.a_2 price = productDetailsObj.a();

				if(price != null)
					return price.a();
		}

		return "...";
	}

	public boolean isAnimalsPackOwned() {
		return animalsPackOwned;
	}

	public boolean isCartoonPackOwned() {
		return cartoonPackOwned;
	}

	public boolean isMasksPackOwned() {
		return masksPackOwned;
	}

	public boolean isOceanPackOwned() {
		return oceanPackOwned;
	}

	public boolean isPremiumOwned() {
		return premiumOwned;
	}

	public boolean isRemoveAdsOwned() {
		return removeAdsOwned;
	}

	public boolean isTransportPackOwned() {
		return transportPackOwned;
	}
	//endregion GETTERS

	public void refreshPurchases()
	{
		// Queries only when the client exists and its b() returns true; otherwise nothing runs and
		// no callback follows. Unlike setup, purchases are requested before details here.
		if( billingClient !=null && billingClient.b() )
		{
			queryPurchases();
			queryProductDetails(this);
		}
	}


	public void release()
	{
	}


	/**
	 * Callbacks arrive on the main thread through Handler posts: onReady after each details reply
	 * handled by this manager, onPurchases after each processed purchase list.
	 */
	public interface PurchaseListener
	{
		void onPurchases(List<Purchase> purchasesResult);
		void onReady();
	}
}
