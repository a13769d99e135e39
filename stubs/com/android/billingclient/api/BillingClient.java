// Stand-in for Google Play Billing's BillingClient: a plain in-process store. It connects at once,
// sells the products of its small catalogue and keeps the purchases it made until they are consumed.
// It takes no payment: the purchase flow ends USER_CANCELED unless test code sets
// acceptPaymentsForTests. Callbacks arrive on the main thread, as Google Play delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    /** The stand-in store's products: sku, type, title, description, price in micros, currency. */
    static final String[][] CATALOGUE = {
            {"gem_pack_small", SkuType.INAPP, "Small Gem Pack", "60 gems", "990000", "USD"},
            {"gem_pack_large", SkuType.INAPP, "Large Gem Pack", "330 gems", "4990000", "USD"},
            {"vip_month", SkuType.SUBS, "VIP Month", "Monthly VIP pass", "9990000", "USD"},
    };

    /** Set only by test code: the store then charges and completes purchases. */
    public static volatile boolean acceptPaymentsForTests = false;

    /** Purchases owned on the store (until consumed) and every purchase made, as Google Play keeps them. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> history = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener listener;
    private boolean ready;

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    /** The client is its own builder. */
    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Unlike Google Play's builder, which throws when no purchases listener was set or pending
     * purchases were not enabled, this build checks nothing and returns the client as it is.
     */
    public BillingClient build() {
        return this;
    }

    /**
     * The connection is ready at once and always succeeds, and this stub never calls
     * onBillingServiceDisconnected, as the real client does when its service connection drops.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Only the subscriptions feature is reported as supported here; any other feature gives
     * FEATURE_NOT_SUPPORTED, while the real client's answer depends on the device's Play Store.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        return new BillingResult(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK
                : BillingResponseCode.FEATURE_NOT_SUPPORTED, feature);
    }

    /**
     * The real client answers SERVICE_DISCONNECTED when it is not connected; this query, like the
     * flow, purchase, consume and acknowledge calls, ignores whether the client is ready.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String[] product : CATALOGUE) {
            if (product[1].equals(params.type) && params.skus.contains(product[0])) found.add(new SkuDetails(product));
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getSku().equals(sku)) {
                    return finishFlow(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned", null);
                }
            }
            if (!acceptPaymentsForTests) {
                return finishFlow(BillingResponseCode.USER_CANCELED, "The stand-in store takes no payment", null);
            }
            try {
                Purchase purchase = new Purchase(new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID())
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("obfuscatedAccountId", params.obfuscatedAccountId).toString());
                owned.add(purchase);
                history.add(new PurchaseHistoryRecord(purchase.getOriginalJson()));
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                return finishFlow(BillingResponseCode.OK, "", purchases);
            } catch (JSONException e) {
                return finishFlow(BillingResponseCode.ERROR, e.getMessage(), null);
            }
        }
    }

    private BillingResult finishFlow(int code, String message, List<Purchase> purchases) {
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(code, message), purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (skuType.equals(typeOf(purchase.getSku()))) found.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(found);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> found = new ArrayList<>();
        synchronized (owned) {
            // Every purchase made is returned, several for one sku if it was bought again after
            // consuming, while Google Play returns only the most recent purchase of each sku.
            for (PurchaseHistoryRecord record : history) {
                if (skuType.equals(typeOf(record.sku))) found.add(record);
            }
        }
        main.post(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /** Consuming gives the item back to the store, so it can be bought again. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = ownedPurchase(params.purchaseToken, true) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> consumeListener.onConsumeResponse(new BillingResult(code, ""), params.purchaseToken));
    }

    /**
     * The purchase is only looked up by its token; unlike Google Play, nothing marks it as
     * acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        int code = ownedPurchase(params.purchaseToken, false) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(code, "")));
    }

    private static Purchase ownedPurchase(String token, boolean remove) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(token)) {
                    if (remove) owned.remove(purchase);
                    return purchase;
                }
            }
            return null;
        }
    }

    private static String typeOf(String sku) {
        for (String[] product : CATALOGUE) {
            if (product[0].equals(sku)) return product[1];
        }
        return null;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }
}
