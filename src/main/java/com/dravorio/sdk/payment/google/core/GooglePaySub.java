/*
 * Queries Google Play Billing for product details and verifies finished purchases with the payment
 * server, reporting results through the payment listener of PZGooglePlayIAP. Product lookups run
 * asynchronously through repository. In-app products are queried first, and subscriptions only
 * when in-app results fall short and the device supports them. Every detail found is cached in the
 * static inapp and subs maps, which querySkuDetailsByProductId reads later. verifyOrder posts an
 * order to the server, retries on an empty reply, deletes the locally stored order for accepted
 * codes and records timing via PZRUMHelper.
 */
package com.dravorio.sdk.payment.google.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.payment.google.PZGooglePlayIAP;
import com.dravorio.sdk.payment.google.db.OperateDatabase;
import com.dravorio.sdk.utils.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GooglePaySub {

  protected static final String TAG = "pz_google_iap";
  /**
   * Cache of in-app SkuDetails keyed by SKU; it is static, so every instance shares it, and values
   * are stored as Object and cast back on read.
   */
  static Map<String, Object> inapp = new HashMap<>();
  /**
   * Cache of subscription SkuDetails keyed by SKU, shared and read the same way as inapp.
   */
  static Map<String, Object> subs = new HashMap<>();
  /**
   * Billing wrapper used by every query method; it is dereferenced without a null check, so it
   * must be assigned before any of them run.
   */
  protected BillingRepository repository;
  /**
   * Server code of the current verification, held only between parsing the reply and the RUM trace
   * and then cleared; it stays null when the reply fails to parse.
   */
  private String ret_code;

  /**
   * Blocks the calling thread on the network request. The method is synchronized and recurses on
   * an empty reply, so the lock is held across all retries and verifications on one instance run
   * one at a time. retryTimes counts extra attempts: with retryTimes 2, up to three requests are
   * made. When isFirst is true, success is reported only through onRepairOrder; otherwise every
   * parsed code goes to onPayFinish.
   */
  public synchronized void verifyOrder(final Context context, final PZOrder pzOrder, final boolean isFirst, final int retryTimes) {

    Map<String, Object> postInfo = formatRequestData(pzOrder);
    // is_first is sent as 0 when isFirst is true and 1 otherwise; the RUM trace map below uses the
    // same mapping.
    postInfo.put("is_first", isFirst ? 0 : 1);

    Map<String, Object> orderMap = new HashMap<>();
    orderMap.put("order_id", pzOrder.getOrderId());
    orderMap.put("transaction_id", pzOrder.getTransactionId());
    orderMap.put("is_first", !isFirst ? 1 : 0);
    PZRUMHelper.getInstance().traceAPIRequestCallback(orderMap);

    // Returns the raw response body; an empty body means there is no usable reply and sends
    // control to the retry branch.
    String data = PayHelper.verifyOrderRequest(postInfo);
    if (!TextUtils.isEmpty(data)) {
      String msg;
      try {
        JSONObject json = new JSONObject(data);
        int code = json.optInt("code");
        String message = json.optString("message");
        // Codes 0 and 30008 both remove the locally stored order, but only code 0 is also traced
        // as a payment.
        if (code == 0 || code == 30008) {
          OperateDatabase.getInstance().deleteOrder(pzOrder.getOrderId());
        }
        if (code == 0) {
          Analyze.tracePayment(context, pzOrder);
        }
        if (isFirst) {
          if (code == 0) {
            PZGooglePlayIAP.getInstance().getPaymentListener().onRepairOrder(code, "Repair order successful !", pzOrder);
          }
        } else {
          PZGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(code, message, pzOrder);
        }
        ret_code = String.valueOf(code);
        // The trace uses the msg field, while listeners receive the message field.
        msg = json.optString("msg");
      } catch (JSONException e) {
        e.printStackTrace();
        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
        if (!isFirst) {
          // A parse failure reports code 10000 with no order, and only when isFirst is false.
          PZGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(10000, "Parse verify order data failed !", null);
        }
      }

      // Reads the URL, status and cost that OkHttpUtils keeps in static fields from the last
      // request, then clears status and cost so the next trace does not reuse them.
      PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status,
          ret_code, msg, OkHttpUtils.cost);
      OkHttpUtils.http_status = null;
      OkHttpUtils.cost = null;
      ret_code = null;
    } else {
      // An empty reply is not traced; it is retried with one fewer attempt left until the count
      // reaches 0.
      if (retryTimes > 0) {
        verifyOrder(context, pzOrder, isFirst, retryTimes - 1);
      } else {
        if (!isFirst) {
          PZGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(10000, "Verify order failed !", null);
        }
      }
    }
  }

  /**
   * Maps order fields onto the server's verification keys; the caller adds is_first afterwards.
   */
  private Map<String, Object> formatRequestData(PZOrder pzOrder) {
    Map<String, Object> order = new HashMap<>();
    order.put("fpid", pzOrder.getUserId());
    order.put("game_uid", pzOrder.getPlayerId());
    order.put("appid", pzOrder.getGameId());
    order.put("appservid", pzOrder.getServerId());
    order.put("package_channel", pzOrder.getPackage_channel());
    order.put("channel", pzOrder.getChannel());
    order.put("order_id", pzOrder.getOrderId());
    order.put("developer_payload", pzOrder.getPayload());
    order.put("amount", pzOrder.getAmount());
    order.put("currency", pzOrder.getCurrency());
    order.put("transaction_id", pzOrder.getTransactionId());
    order.put("receipt_data", pzOrder.getReceipt());
    return order;
  }

  /**
   * Builds an order product that keeps the caller's id and payload but takes price, currency and
   * texts from the store listing.
   */
  protected PZProduct formatProductForOrder(PZProduct sourceProduct, SkuDetails skuDetails) {
    PZProduct product = new PZProduct();
    product.setProductId(sourceProduct.getProductId());
    product.setPayload(sourceProduct.getPayload());
    // Prices come in micros, so 1990000 micros becomes 1.99; the float divisor keeps the fraction.
    product.setAmount(skuDetails.getPriceAmountMicros() / 1000000f);
    product.setCurrency(skuDetails.getPriceCurrencyCode());
    product.setPrice(skuDetails.getPrice());
    product.setTitle(skuDetails.getTitle());
    product.setDescription(skuDetails.getDescription());
    return product;
  }

  /**
   * Results arrive on the billing callback, and each path ends in exactly one onLocalizedProducts
   * call.
   */
  protected void getSkuDetails(final List<String> productIds) {

    if (productIds.isEmpty()) {
      PZGooglePlayIAP.getInstance().getPaymentListener().onLocalizedProducts(52001, "Product IDs list is empty !", null);
      return;
    }

    repository.querySkuDetailsAsync(BillingClient.SkuType.INAPP, productIds, new SkuDetailsResponseListener() {
      @Override
      public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                       List<SkuDetails> skuDetailsList) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

          // Fewer in-app results than requested ids means some ids may be subscriptions; with 3
          // ids and 2 in-app details, the subscription query runs for all 3 ids.
          if (productIds.size() > skuDetailsList.size()) {

            for (SkuDetails skuDetails : skuDetailsList) { inapp.put(skuDetails.getSku(), skuDetails); }

            if (repository.isSubscriptionSupported()) {
              getSkuDetailsSubs(productIds, skuDetailsList);
            } else {
              Log.w(TAG, "Current device not support Subscription, So not query subscription product!");
              convert(skuDetailsList);
            }

          } else {
            for (SkuDetails skuDetails : skuDetailsList) { inapp.put(skuDetails.getSku(), skuDetails); }
            convert(skuDetailsList);
          }
        } else {
          PZGooglePlayIAP.getInstance().getPaymentListener().onLocalizedProducts(52001, billingResult.getDebugMessage(), null);
        }
      }
    });
  }

  /**
   * Called only after a successful in-app query; a failed subscription query is logged, and the
   * in-app details are still reported with code 0.
   */
  private void getSkuDetailsSubs(final List<String> productIds, final List<SkuDetails> inappSkuDetailsList) {

    repository.querySkuDetailsAsync(BillingClient.SkuType.SUBS,
        productIds,
        new SkuDetailsResponseListener() {
          @Override
          public void onSkuDetailsResponse(@NonNull BillingResult billingResultSubs, List<SkuDetails> subsSkuDetailsList) {

            if (billingResultSubs.getResponseCode() == BillingClient.BillingResponseCode.OK && subsSkuDetailsList != null) {

              for (SkuDetails skuDetails : subsSkuDetailsList) { subs.put(skuDetails.getSku(), skuDetails); }
            } else {
              Log.w(TAG, "Acquire  subs skuDetails failed !");
            }

            // Sizes the merged list from whichever lists are non-null, with in-app details first
            // and subscriptions after.
            int totalSize = inappSkuDetailsList == null ? 0 : inappSkuDetailsList.size();
            totalSize = subsSkuDetailsList == null ? totalSize : totalSize + subsSkuDetailsList.size();
            List<SkuDetails> source = new ArrayList<>(totalSize);
            if (inappSkuDetailsList != null) { source.addAll(inappSkuDetailsList); }
            if (subsSkuDetailsList != null) { source.addAll(subsSkuDetailsList); }

            convert(source);
          }
        });
  }

  /**
   * Converts store details to products without a payload and reports them with code 0, even when
   * the list is empty.
   */
  private void convert(List<SkuDetails> source) {

    List<PZProduct> products = new ArrayList<>();

    for (SkuDetails skuDetails : source) {

      PZProduct product = new PZProduct();
      product.setProductId(skuDetails.getSku());
      product.setTitle(skuDetails.getTitle());
      product.setDescription(skuDetails.getDescription());
      product.setPrice(skuDetails.getPrice());
      product.setCurrency(skuDetails.getPriceCurrencyCode());
      product.setAmount(skuDetails.getPriceAmountMicros() / 1000000f);

      products.add(product);
    }

    PZGooglePlayIAP.getInstance().getPaymentListener().onLocalizedProducts(0, "Acquire product details successful !", products);
  }

  /**
   * Reads only the caches filled by earlier queries, in-app first and then subscriptions. It
   * returns null for an id that was never fetched, and the catch also turns a failed cast into
   * null.
   */
  protected SkuDetails querySkuDetailsByProductId(String productId) {

    SkuDetails skuDetails = null;

    try {

      skuDetails = (SkuDetails) inapp.get(productId);

      skuDetails = skuDetails == null ? (SkuDetails) subs.get(productId) : skuDetails;
    } catch (Exception e) {

      e.printStackTrace();
    }

    return skuDetails;
  }

  /**
   * Receives the single matching detail, or null when no query found the id.
   */
  public interface GetSkuDetailListener {
    void onSkuDetail(SkuDetails skuDetail);
  }

  /**
   * Looks up one id as an in-app product first. On a failed or empty result, it tries it as a
   * subscription when the device supports them. Either way, the listener is called once from the
   * billing callback.
   */
  protected void getSkuDetail(final String productId, final GetSkuDetailListener skuDetailListener) {

    List<String> productIds = new ArrayList<>();
    productIds.add(productId);
    repository.querySkuDetailsAsync(BillingClient.SkuType.INAPP, productIds, new SkuDetailsResponseListener() {
      @Override
      public void onSkuDetailsResponse(@NonNull BillingResult inappBillingResult, List<SkuDetails> skuDetailsList) {

        if (inappBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
          // Only the first result is used, since exactly one id was requested.
          SkuDetails skuDetail = skuDetailsList.get(0);
          inapp.put(skuDetail.getSku(), skuDetail);
          skuDetailListener.onSkuDetail(skuDetail);
        } else {
          if (repository.isSubscriptionSupported()) {
            getSkuDetailSub(productId, skuDetailListener);
          } else {
            Log.w(TAG, "Current device not support Subscription, So not query subscription product!");
            skuDetailListener.onSkuDetail(null);
          }
        }
      }
    });
  }

  /**
   * Caches a found subscription for querySkuDetailsByProductId; any failure logs the debug message
   * and yields null.
   */
  private void getSkuDetailSub(final String productId, final GetSkuDetailListener skuDetailListener) {
    List<String> productIds = new ArrayList<>();
    productIds.add(productId);
    repository.querySkuDetailsAsync(BillingClient.SkuType.SUBS, productIds, new SkuDetailsResponseListener() {
      @Override
      public void onSkuDetailsResponse(@NonNull BillingResult subsBillingResult, List<SkuDetails> skuDetailsList) {
        if (subsBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {

          SkuDetails skuDetail = skuDetailsList.get(0);
          subs.put(skuDetail.getSku(), skuDetail);
          skuDetailListener.onSkuDetail(skuDetail);
        } else {
          Log.e(TAG, subsBillingResult.getDebugMessage());
          skuDetailListener.onSkuDetail(null);
        }
      }
    });
  }
}
