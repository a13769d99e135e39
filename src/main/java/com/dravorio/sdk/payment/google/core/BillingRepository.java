/*
 * Wraps a Play Billing client. It connects once, receives purchase results, hands each purchased
 * item to order verification, and then acknowledges or consumes it; a timer retries unfinished
 * work. PZGooglePlayIAP creates it and calls startDataSourceConnections; isInitialized turns true
 * only after setup succeeds and the order database helper exists. launchBillingFlow starts a
 * purchase, and Play answers in onPurchasesUpdated, which sends a success through
 * processPurchases. queryPurchasesAsync and the timer feed the same work for purchases that were
 * missed. mPurchase and mProcessOrder are shared between billing callbacks, ThreadPoolManager
 * tasks and the timer thread.
 */
package com.dravorio.sdk.payment.google.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.google.PZGooglePlayIAP;
import com.dravorio.sdk.payment.google.db.OperateDatabase;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 该类处理与Google Play的连接，以及与本地Database的交互
 */

public class BillingRepository implements PurchasesUpdatedListener, BillingClientStateListener {

    private static final String TAG = "pz_google_iap";
    private Context mContext;
    private BillingClient billingClient;

    /**
     * Becomes true only in onBillingSetupFinished, after the order database helper is created.
     */
    private boolean mInitialized = false;
    /**
     * Debug message of the last failed setup, returned to callers who ask for products or pay too
     * early.
     */
    private String mInitErrorInfo;

    /**
     * 定时处理丢单补单
     */
    private Timer mTimer;
    /**
     * Holds one purchase still waiting for acknowledge or consume; each PURCHASED entry overwrites
     * it, a successful response clears it, and the timer retries it while it is set.
     */
    private Purchase mPurchase; //订单丢单信息
    /**
     * Order id of the last launched flow, attached to analytics events for purchase results.
     */
    private String payload; //本次购买记录
    /**
     * Order currently being verified by a processPurchases task, so handleValidOrders skips it
     * instead of verifying it a second time.
     */
    private PZOrder mProcessOrder; //正在校验的订单

    public BillingRepository(Context context) {
        mContext = context;
    }


    /*******************************************************************************************************/

    /**
     * BillingClientStateListener
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            //The billing client is ready. You can query purchases here.
            Log.d(TAG, "onBillingSetupFinished successfully");

            // The helper is created before mInitialized is set, so a caller that sees
            // isInitialized true can use OperateDatabase.
            OperateDatabase.getInstance().createDbHelper(mContext);

            mInitialized = true;

            Log.d(TAG, "onBillingSetupFinished !");
        } else {
            // On failure mInitialized keeps its previous value, and the reason is kept for
            // getInitErrorInfo and analytics.
            mInitErrorInfo = billingResult.getDebugMessage();
            Log.d(TAG, mInitErrorInfo);
            Analyze.tracePurchaseDetail("device", mInitErrorInfo, null);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs; reconnection happens when a later purchase result or subscription check
        // reports SERVICE_DISCONNECTED.
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    /**
     * PurchasesUpdatedListener
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // onPurchasesUpdated must handle the following errors:
        // BillingResponseCode.USER_CANCELED
        // BillingResponseCode.ITEM_UNAVAILABLE
        // BillingResponseCode.DEVELOPER_ERROR
        // BillingResponseCode.ERROR
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // OK with a null list does not match here and ends in the final branch with code
            // 52005.
            processPurchases(purchases, false);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.d(TAG, billingResult.getDebugMessage());
            Analyze.tracePurchaseDetail("purchase", billingResult.getDebugMessage(), payload);
            // The item is still owned, so purchases are re-read with check true, which also falls
            // back to purchase history when none are returned; the caller still gets 52004 for
            // this attempt.
            queryPurchasesAsync(true);
            PZGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(52004, billingResult.getDebugMessage(), null);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            Analyze.tracePurchaseDetail("purchase", billingResult.getDebugMessage(), payload);
            // Reconnects for the next attempt, while the current one is reported as failed with
            // 52001.
            connectToPlayBillingService();
            PZGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(52001, billingResult.getDebugMessage(), null);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            //点击取消键
            Log.i(TAG, billingResult.getDebugMessage());
            Analyze.tracePurchaseDetail("purchase", billingResult.getDebugMessage(), payload);
            PZGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(52002, billingResult.getDebugMessage(), null);
        } else {
            //最常见的错误代码包括（返回代码和含义的完整列表，请参阅 BillingResponseCode ）：
            // Response ResponseCode	Possible reason	What the app should do
            // SERVICE_DISCONNECTED	Call startConnection() to reconnect to Google Play	Reconnect to Google Play by calling startConnection() and execute business logic
            // BILLING_UNAVAILABLE  This response code indicates that the Billing API version is not supported for the type requested	disable features related to the requested product type.
            // DEVELOPER_ERROR	Indicates that the app misused the API. For example, the app passed wrong arguments, or didn't set up the app's In-app Billing product (s) on the Google Play Console, or the APK's signing key does not match the public key registered	Check the log output for debugging messages, correct the issue, and redistribute an updated version of the app.

            String log = "code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage();
            Log.i(TAG, log);
            Analyze.tracePurchaseDetail("purchase", log, payload);
            // Every other code reaches the caller as 52005; for BILLING_UNAVAILABLE the text reads
            // "code: 3, message: " followed by the debug message.
            PZGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(52005, log, null);
        }
    }

    /*******************************************************************************************************/

    public void startDataSourceConnections() {
        Log.d(TAG, "startDataSourceConnections");
        instantiateAndConnectToPlayBillingService();
    }

    private void instantiateAndConnectToPlayBillingService() {
        // The client is built only once; later calls do nothing, and reconnecting goes through
        // connectToPlayBillingService.
        if (billingClient == null) {
            // Pending purchases are enabled so processPurchases can receive PENDING states.
            billingClient = BillingClient
                    .newBuilder(mContext.getApplicationContext())
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
            connectToPlayBillingService();
        }
    }

    /**
     * Create the billingClient and starts the connection.
     * <p>
     * Call when the client needs to be initialized.
     */
    private void connectToPlayBillingService() {
        Log.d(TAG, "connectToPlayBillingService");
        // Skips the call when there is no client or it is already ready, so several failure paths
        // can call it freely; the outcome arrives in onBillingSetupFinished.
        if (billingClient != null && !billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    // ---可以使用它检查是否有任何购买退款或其他状态的更改，方式如下 queryPurchases()
    public void queryPurchasesAsync(boolean check) {
        Log.d(TAG, "queryPurchasesAsync called.");
        // queryPurchases returns its result directly rather than through a listener, so the whole
        // query runs on ThreadPoolManager.EXECUTOR instead of the caller's thread.
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchases = new ArrayList<>();
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (purchasesResult.getPurchasesList() != null && purchasesResult.getPurchasesList().size() > 0) {
                    Log.d(TAG, "queryPurchasesAsync INAPP results: " + purchasesResult.getPurchasesList().size());
                    purchases.addAll(purchasesResult.getPurchasesList());
                }

                // Subscriptions are read only when supported; the check itself may start a
                // reconnect.
                if (isSubscriptionSupported()) {
                    Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (subscriptionResult.getPurchasesList() != null && subscriptionResult.getPurchasesList().size() > 0) {
                        Log.d(TAG, "queryPurchasesAsync SUBS results: " + subscriptionResult.getPurchasesList().size());
                        purchases.addAll(subscriptionResult.getPurchasesList());
                    }
                }

                if (purchases.size() > 0) {
                    processPurchases(purchases, true);
                } else if (check) {
                    queryPurchaseHistoryAsync();
                }
            }
        };
        ThreadPoolManager.EXECUTOR.execute(queryToExecute);
    }

    private void queryPurchaseHistoryAsync() {
        PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                // check billingResult
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
                    // Any OK response, even with an empty list, re-runs the purchase query without
                    // the history fallback.
                    queryPurchasesAsync(false);
                } else if (isSubscriptionSupported()) {
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                queryPurchasesAsync(false);
                            }
                        }
                    });
                }
            }
        };
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, purchaseHistoryResponseListener);
    }

    /**
     * isRepair is true for purchases found by a query and false for those reported by the purchase
     * flow; it only selects the arguments passed to verifyOrder.
     */
    private void processPurchases(List<Purchase> purchasesList, boolean isRepair) {
        for (final Purchase purchase : purchasesList) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                //购买成功，可以交付商品
                mPurchase = purchase; //保存订单，防止丢单
                // The stored order is updated from the purchase before it is read back, so
                // verification works on the updated row.
                Log.d(TAG, "Update order count=" + OperateDatabase.getInstance().updateOrder(purchase));

                // Logical check after the purchase has been made
                final PZOrder order = OperateDatabase.getInstance().queryOrder(purchase);
                // A purchase with no matching stored order is still acknowledged or consumed, but
                // it is neither verified nor reported to the listener.
                if (order != null) {
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            // Marked while verifyOrder runs so the timer's pass over valid orders
                            // skips this order.
                            mProcessOrder = order;
                            // Execute the order verification process.
                            // 验证订单（验证订单的合法性）
                            if (isRepair) {
                                PZGooglePlayIAP.getInstance().verifyOrder(mContext, order, true, 0);
                            } else {
                                PZGooglePlayIAP.getInstance().verifyOrder(mContext, order, false, 1);
                            }
                            mProcessOrder = null;
                        }
                    };

                    // Verification runs on the pool, and onPurchasedFinish is called right after
                    // scheduling it, without waiting for the verification result.
                    ThreadPoolManager.EXECUTOR.execute(task);
                    //callback
                    PZGooglePlayIAP.getInstance().getPaymentListener().onPurchasedFinish(order);
                }

                // Products listed in GooglePaySub.subs are acknowledged; all others are consumed
                // so they can be bought again.
                if (GooglePaySub.subs.containsKey(purchase.getSku())) { // Non-Consumables
                    acknowledgeNonConsumablePurchasesAsync(purchase); //订单完成标志
                } else { // Consumables
                    handleConsumablePurchasesAsync(purchase); // 消费品，此步骤将已购商品归还
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Here you can confirm to the user that they've started the pending
                Log.d(TAG, "Received a pending purchase of SKU: " + purchase.getSku());
                Analyze.tracePurchaseDetail("purchase", "Purchase state is pending. " + purchase, null);
                // A pending purchase gets no order handling or acknowledgement here; states other
                // than PURCHASED and PENDING are ignored.
                PZGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(52006, "Not paid, purchase state is pending !", null);
            }
        }

        // ACKNOWLEDGE 的方法：acknowledgeNonConsumablePurchasesAsync
        // CONSUME 的方法：handleConsumablePurchasesAsync
    }

    private void handleConsumablePurchasesAsync(final Purchase purchase) {
        Log.d(TAG, "handleConsumablePurchasesAsync called");
        // If you have already granted the user an entitlement, you can immediately call ConsumeParams.
        ConsumeParams consumeParams = ConsumeParams
                .newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.
                    Log.w(TAG, "Consume successful ! purchaseToken=" + purchaseToken);
                    // Clearing mPurchase stops the timer's retry; on failure it stays set and is
                    // tried again on the next tick.
                    mPurchase = null;
                } else {
                    Log.w(TAG, billingResult.getDebugMessage());
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    private void acknowledgeNonConsumablePurchasesAsync(Purchase purchase) {
        // Purchase not yet acknowledged
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The purchase has been acknowledged.
                    // Purchase bas been done.
                    // You can provide your entitlement to your user.
                    Log.w(TAG, "onAcknowledgePurchaseResponse successful !");
                    // As with consumption, only an OK response stops the timer's retry.
                    mPurchase = null;
                } else {
                    Log.d(TAG, "acknowledgeNonConsumablePurchasesAsync response is " + billingResult.getDebugMessage());
                }
            }
        };

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /**
     * Returns false whenever the answer is not OK; on SERVICE_DISCONNECTED it also starts a
     * reconnect, so a later call can succeed.
     */
    boolean isSubscriptionSupported() {
        boolean subscriptionSupported = false;
        BillingResult billingResult =
                billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                subscriptionSupported = true;
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                connectToPlayBillingService();
                break;
            default:
                Log.w(TAG, "isSubscriptionSupported() error: " + billingResult.getDebugMessage());
        }
        return subscriptionSupported;
    }

    /**
     * The product type and ids go to Play as given, and the result goes straight to the caller's
     * listener.
     */
    void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(skuType)
                .build();
        Log.d(TAG, "querySkuDetailsAsync for " + skuType);
        billingClient.querySkuDetailsAsync(params, listener);
    }

    public void launchBillingFlow(Activity activity, SkuDetails details, String orderId) {
        this.payload = orderId;
        BillingFlowParams.Builder builder = BillingFlowParams
                .newBuilder()
                .setSkuDetails(details)
                .setObfuscatedAccountId(orderId);
        billingClient.launchBillingFlow(activity, builder.build());
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public String getInitErrorInfo() {
        return mInitErrorInfo;
    }

    public void dispose() {
        // The timer is cancelled before the database is closed, so no further tick starts work
        // against it.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        OperateDatabase.getInstance().closeDatabase();
        if (billingClient != null) billingClient.endConnection();
    }

    public void startTimer() {
        // Only the first call starts a timer; after dispose, a new call starts a fresh one.
        if (mTimer == null) {
            mTimer = new Timer();
            // First run after 1000 ms, then every 60000 ms on the timer's own thread; each run
            // retries the held acknowledge or consume when the network is up, then checks stored
            // orders.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mPurchase != null && PZNetUtils.isNetworkAvailable(mContext)) {
                        if (GooglePaySub.subs.containsKey(mPurchase.getSku())) { // Non-Consumables
                            acknowledgeNonConsumablePurchasesAsync(mPurchase); //订单完成标志
                        } else { // Consumables
                            handleConsumablePurchasesAsync(mPurchase); // 消费品，此步骤将已购商品归还
                        }
                    }
                    handleValidOrders();
                }
            }, 1000, 60000);
        }
    }

    private void handleValidOrders() {
        // Nothing is scheduled without a network; the next tick tries again.
        if (!PZNetUtils.isNetworkAvailable(mContext)) return;
        Runnable task = new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                List<PZOrder> orders = OperateDatabase.getInstance().queryValidOrders();
                if (orders.size() > 0) {
                    for (PZOrder item : orders) {
                        // The order being verified by processPurchases is skipped, compared with
                        // equals; every other valid order is verified in repair mode with the same
                        // arguments used for purchases found by a query.
                        if (mProcessOrder != null && mProcessOrder.equals(item)) {
                            continue;
                        }
                        PZGooglePlayIAP.getInstance().verifyOrder(mContext, item, true, 0);
                    }
                }
            }
        };
        ThreadPoolManager.SINGLE_EXECUTOR.execute(task);
    }
}
