// Stand-in for the billing library's purchase update listener.
package billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

public interface PurchasesUpdateListener {
    void onPurchasesUpdated(d_2 result, List<Purchase> purchases);
}
