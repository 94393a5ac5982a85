// Stand-in for the billing client. No store is reached: the user owns nothing and every purchase
// flow comes back cancelled. Only a test's own call adds a purchase, sets a price or loses a connection.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    /** Purchases the store holds for this user: none unless a test adds them. */
    public static final List<Purchase> purchases = new ArrayList<>();
    /** Formatted prices by product id: none unless a test sets them. */
    public static final Map<String, String> prices = new HashMap<>();
    /** How many of the next connection attempts are lost: none unless a test sets it. */
    public static int lostConnections = 0;

    private final billing.PurchasesUpdateListener updateListener;
    private boolean connected;

    private a_2(billing.PurchasesUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public static Builder d(Context context) {
        return new Builder();
    }

    public static class Builder {
        private billing.PurchasesUpdateListener updateListener;

        public Builder c(billing.PurchasesUpdateListener listener) {
            updateListener = listener;
            return this;
        }

        /** Enables pending purchases. */
        public Builder b() {
            return this;
        }

        public a_2 a() {
            return new a_2(updateListener);
        }
    }

    /** Connects in the background, like the service, and answers on the main thread. */
    public void g(billing.ConnectionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (lostConnections > 0) {
                lostConnections--;
                connected = false;
                listener.onBillingServiceDisconnected();
                return;
            }
            connected = true;
            listener.onBillingSetupFinished(new d_2(0, ""));
        });
    }

    public boolean b() {
        return connected;
    }

    public void e(f_2 query, billing.ProductDetailsListener listener) {
        List<e_2> details = new ArrayList<>();
        for (f_2.b_2 product : query.products) {
            details.add(new e_2(product.productId, prices.get(product.productId)));
        }
        listener.onProductDetailsResponse(new d_2(0, ""), details);
    }

    public void f(billing.PurchaseQueryParams params, billing.PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new d_2(0, ""), new ArrayList<>(purchases));
    }

    public void a(billing.AcknowledgeParams params, billing.AcknowledgeListener listener) {
        for (Purchase purchase : purchases) {
            if (purchase.d().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        listener.onAcknowledgeResponse(new d_2(0, ""));
    }

    public void c(Activity activity, c_2 params) {
        updateListener.onPurchasesUpdated(new d_2(1, "User canceled"), null);
    }
}
