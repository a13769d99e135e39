/*
 * Entry point of Google Play purchases: it checks device and login state, looks up the product,
 * creates a server order, stores it locally and then starts the Play purchase flow. initGooglePlay
 * must run first; it keeps the listener and builds the BillingRepository held in the inherited
 * repository field. enterGame then starts recovery of unfinished purchases. Failures before the
 * flow are reported through GlobalPayListener with numeric codes. Results of a started flow come
 * back through BillingRepository, which reads the listener via getPaymentListener.
 */
package com.dravorio.sdk.payment.google;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.payment.GlobalPayListener;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.payment.google.core.BillingRepository;
import com.dravorio.sdk.payment.google.core.GooglePaySub;
import com.dravorio.sdk.payment.google.core.PayHelper;
import com.dravorio.sdk.payment.google.db.OperateDatabase;
import com.dravorio.sdk.utils.Logger;

import java.util.List;

/**
 * Google Pay 入口
 * 负责支付相关接口实现
 */
public class PZGooglePlayIAP extends GooglePaySub {

    private static final String TAG = "pz_google_iap";

    private boolean isSandbox = false;
    private GlobalPayListener mPaymentListener;
    /**
     * Set while one pay call is being set up so a second call returns at once; each exit path of
     * pay and of the order callback sets it back to false.
     */
    private boolean mDisposed = false;

    private PZGooglePlayIAP() { }

    public static PZGooglePlayIAP getInstance() {
        // The JVM initializes GooglePayHolder on the first call, so the instance is created lazily
        // and only once, without explicit locking.
        return GooglePayHolder.INSTANCE;
    }

    public void initGooglePlay(@NonNull Activity activity, boolean sandbox, @NonNull GlobalPayListener globalPayListener) {
        Log.d(TAG, "Execute initGooglePlay method.");
        // Listener and flag are stored before the Play Services check so later calls can still
        // report failures when no repository gets built.
        this.isSandbox = sandbox;
        this.mPaymentListener = globalPayListener;

        // Without Play Services no new repository is built, so localizedProducts and pay answer
        // 52001 when none exists yet.
        int playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (playServicesAvailable != ConnectionResult.SUCCESS) {
            Analyze.tracePurchaseDetail("device", "Google Service not available !", null);
            return;
        }

        // The connection is asynchronous, so isInitialized stays false until billing setup
        // finishes.
        repository = new BillingRepository(activity);
        repository.startDataSourceConnections();
    }

    public boolean isSandbox() {
        return isSandbox;
    }

    /**
     * 进入游戏
     */
    public void enterGame() {
        //进入游戏之后查询本地或历史订单
        if (repository != null && repository.isInitialized()) {
            //查询丢单
            repository.queryPurchasesAsync(false);
            // Starts the periodic retry of acknowledgements and stored orders; the query before it
            // passes false, so an empty result does not fall back to purchase history.
            repository.startTimer();
        }
    }

    //协助真实价格获取调用
    public void localizedProducts(List<String> productIds) {
        Log.d(TAG, "productIds="+productIds);
        // Two failure cases share code 52001: no repository at all, or a repository whose billing
        // setup has not succeeded, which reports the billing debug message instead.
        if (repository == null) {
            Log.w(TAG, "PZGooglePlayIAP is not initialize, repository is null, you should call it after enter game.");
            if (mPaymentListener != null)
                mPaymentListener.onLocalizedProducts(52001,
                        "Payment init failed, Repository is null, possible device not support google service.", null);
            return;
        }

        if (!repository.isInitialized()) {
            Log.w(TAG, "PZGooglePlayIAP initialize fail, reason: " + repository.getInitErrorInfo());
            if (mPaymentListener != null)
                mPaymentListener.onLocalizedProducts(52001, repository.getInitErrorInfo(), null);
            return;
        }

        getSkuDetails(productIds);
    }

    public void pay(Activity activity, PZProduct product) {
        Log.d(TAG, "Execute google pay method. product=" + product.toString());
        // A call made while the guard is set returns without any callback.
        if (mDisposed) return;
        mDisposed = true;

        if (repository == null || !repository.isInitialized()) {
            Log.d(TAG, "PZGooglePlayIAP is not initialize, Can't perform operation: pay");
            if (mPaymentListener != null)
                mPaymentListener.onPayFinish(52001,
                        "Payment init failed, Repository is null, possible device not support google service.", null);
            mDisposed = false;
            return;
        }

        // Both an account user id and a player id are required before any order is created.
        if (TextUtils.isEmpty(PZAccount.getInstance().getCurrentUserInfo().getUserId())
                || TextUtils.isEmpty(PZPlatform.getPlayer().getPlayerId())) {
            Logger.i("User not login or not enter game.");
            Analyze.tracePurchaseDetail("login", "Not login or not enter game !", null);
            if (mPaymentListener != null) {
                mPaymentListener.onPayFinish(21001, "User not login or not enter game !", null);
            }
            mDisposed = false;
            return;
        }

        // Cached product details are used when present; otherwise they are fetched from Play and
        // the flow continues in the callback, ending with 52003 if Play has no such product.
        SkuDetails skuDetails = querySkuDetailsByProductId(product.getProductId());
        //动态查询商品信息
        if (skuDetails != null) {
            startPayment(activity, formatProductForOrder(product, skuDetails), skuDetails);
        } else {
            getSkuDetail(product.getProductId(), new GooglePaySub.GetSkuDetailListener() {
                @Override
                public void onSkuDetail(SkuDetails details) {
                    if (details == null) {
                        Logger.e("Not find product form Google Play !");
                        Analyze.tracePurchaseDetail("purchase", "Not find product form Google Play or device not support subscription, productId=" +
                                product.getProductId(), null);
                        if (mPaymentListener != null) {
                            mPaymentListener.onPayFinish(52003, "Not find product form Google Play !", null);
                        }
                        mDisposed = false;
                        return;
                    }
                    startPayment(activity, formatProductForOrder(product, details), details);
                }
            });
        }
    }

    /**
     * The server order is created first, then stored locally, and only then is the Play flow
     * launched with its order id, so the stored row already exists when BillingRepository updates
     * and queries orders for the returned purchase.
     */
    private void startPayment(Activity activity, PZProduct product, SkuDetails skuDetails) {
        //创建订单
        PayHelper.createOrderRequest(product, new PayHelper.CreateOrderListener() {
            @Override
            public void onCreateOrder(int code, String message, PZOrder order) {
                if (code == 0 && order != null) {
                    long id = OperateDatabase.getInstance().insertOrder(order);
                    // An insert id of zero or below counts as failure, and no purchase flow is
                    // started.
                    if (id <= 0) {
                        if (mPaymentListener != null) mPaymentListener.onPayFinish(10001, "Insert local order failed !", null);
                        mDisposed = false;
                        return;
                    }
                    repository.launchBillingFlow(activity, skuDetails, order.getOrderId());
                }
                // Reached after launching the flow and after a failed order creation, so the guard
                // opens once the Play UI has been requested.
                mDisposed = false;
            }
        });
    }

    /**
     * 释放资源
     */
    public void dispose() {
        // Only the repository is released; the listener and sandbox flag stay as they were.
        if (repository != null) {
            repository.dispose();
        }
    }

    public GlobalPayListener getPaymentListener() {
        return mPaymentListener;
    }

    private static final class GooglePayHolder {
        private static final PZGooglePlayIAP INSTANCE = new PZGooglePlayIAP();
    }
}
