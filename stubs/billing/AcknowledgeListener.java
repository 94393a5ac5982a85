// Stand-in for the billing library's acknowledge listener.
package billing;

import com.android.billingclient.api.d_2;

public interface AcknowledgeListener {
    void onAcknowledgeResponse(d_2 result);
}
