/*
 * Tests UpgradeManager. connect() builds it on a fresh activity with a listener that records each
 * callback in heard and asserts that purchase callbacks arrive on the main looper. The a_2 fields
 * are filled before connecting: prices come back from getPrice, listed purchases reach the
 * listener, and lostConnections sets how many connection losses occur. Premium is granted only
 * when a purchase's signature verifies. The retry test clears the static instance through
 * reflection to get a second manager. The last test checks SignatureVerifier on its own with a
 * freshly made RSA key.
 */
package com.raltarix.visualtimer;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest extends AppTest {
    /**
     * JUnit makes a new test object for each test, so each test starts with an empty list unless
     * it clears it itself.
     */
    private final List<String> heard = new ArrayList<>();

    private UpgradeManager connect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return UpgradeManager.getInstance(activity, new UpgradeManager.PurchaseListener() {
            public void onPurchases(List<Purchase> purchases) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                heard.add("purchases " + purchases.size());
            }

            public void onReady() {
                heard.add("ready");
            }
        });
    }

    /**
     * Builds a purchase of countdown_premium whose JSON carries the given state and token1,
     * alongside the given signature; state 1 is used in every test.
     */
    private Purchase premium(String signature, int state) throws Exception {
        return new Purchase("{\"productIds\":[\"countdown_premium\"],\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token1\"}", signature);
    }

    @Test
    public void connectsLoadsPricesAndTellsTheListenerOnTheMainThread() {
        a_2.prices.put("countdown_premium", "€1.99");
        UpgradeManager billing = connect();
        // Nothing is heard before idling, so getInstance only schedules the callbacks and does not
        // deliver them itself.
        assertTrue(heard.isEmpty());
        idle();
        assertTrue(heard.contains("ready"));
        assertTrue(heard.contains("purchases 0"));
        assertEquals("€1.99", billing.getPrice("countdown_premium"));
        // A product with no loaded price gives the "..." placeholder.
        assertEquals("...", billing.getPrice("countdown_remove_ads"));

        // purchase only logs the attempt here; ownership does not change.
        billing.purchase("countdown_premium");
        idle();
        assertTrue(logged("Attempting to start purchase flow for countdown_premium"));
        assertFalse(billing.isPremiumOwned());
    }

    @Test
    public void purchaseWithABadSignatureGrantsNothingAndIsNotAcknowledged() throws Exception {
        Purchase bad = premium(Base64.getEncoder().encodeToString(new byte[256]), 1);
        Purchase malformed = premium("not base64 !!", 1);
        a_2.purchases.add(bad);
        a_2.purchases.add(malformed);
        UpgradeManager billing = connect();
        idle();
        // Both purchases with bad signatures still reach the listener, but neither grants premium.
        assertTrue(heard.contains("purchases 2"));
        assertFalse(billing.isPremiumOwned());
        assertFalse(bad.f());
        assertFalse(malformed.f());
    }

    @Test
    public void resumingTheTimerLooksForNewPurchases() throws Exception {
        ActivityController<MyActivity> timer = Robolectric.buildActivity(MyActivity.class).setup();
        idle();
        a_2.purchases.add(premium("", 1));
        // Pausing and resuming the timer screen makes the manager look again. It finds the
        // purchase added after setup, logs that its empty signature is bad, and leaves premium
        // unowned and the ad showing.
        timer.pause().resume();
        idle();
        assertTrue(ShadowLog.getLogsForTag("UpgradeManagerV2").stream()
                .anyMatch(log -> log.msg.endsWith("but signature is bad. Skipping...")));
        assertFalse(UpgradeManager.getInstance(timer.get(), null).isPremiumOwned());
        assertEquals(View.VISIBLE, timer.get().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void lostConnectionIsRetriedThreeTimes() throws Exception {
        a_2.prices.put("countdown_premium", "€1.99");
        // Three connection losses are retried, and prices still load.
        a_2.lostConnections = 3;
        UpgradeManager reconnected = connect();
        idle();
        assertEquals("€1.99", reconnected.getPrice("countdown_premium"));

        // A null target sets the static field, dropping the shared manager so connect() builds a
        // new one.
        setField(UpgradeManager.class, null, "instance", null);
        a_2.lostConnections = 4;
        heard.clear();
        UpgradeManager billing = connect();
        idle();
        // After four losses the manager stops retrying: prices stay at the placeholder, and the
        // listener hears nothing, not even ready. Later, refreshPurchases and a disconnect call
        // still bring no callback.
        assertEquals("...", billing.getPrice("countdown_premium"));
        a_2.lostConnections = 0;
        billing.refreshPurchases();
        billing.onBillingServiceDisconnected();
        idle();
        assertTrue(heard.isEmpty());
    }

    @Test
    public void signatureVerifierAcceptsOnlyAValidSignatureUnderTheKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("data".getBytes());
        // The SHA1withRSA signature is made over "data" with the private key, and the public key
        // is passed in Base64, so verify can decode both.
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        assertTrue(security.SignatureVerifier.verify(key, "data", signature));
        assertFalse(security.SignatureVerifier.verify(key, "other data", signature));
        assertFalse(security.SignatureVerifier.verify(key, "data", ""));
        assertFalse(security.SignatureVerifier.verify(key, "data", "not base64 !!"));
        try {
            // A key that cannot be decoded throws IOException, unlike a bad signature, which gives
            // false.
            security.SignatureVerifier.verify("bad key", "data", signature);
            fail();
        } catch (IOException expected) {
        }
    }
}
