// Stand-in for the billing library's connection state listener.
package billing;

import com.android.billingclient.api.d_2;

public interface ConnectionListener {
    void onBillingSetupFinished(d_2 result);

    void onBillingServiceDisconnected();
}
