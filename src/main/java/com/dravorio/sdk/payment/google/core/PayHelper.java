/*
 * Sends order requests to the payment server, creating an order before a purchase and verifying it
 * afterwards. createOrderRequest and the listener form of verifyOrderRequest run the HTTP call on
 * ThreadPoolManager.EXECUTOR and report through their listeners on that worker thread. The
 * map-only verifyOrderRequest blocks and returns the raw body for its caller to parse. The async
 * paths pass the server's code and msg through the static ret_code and msg into a PZRUMHelper
 * timing trace, then clear them along with the shared status and cost in OkHttpUtils.
 */
package com.dravorio.sdk.payment.google.core;

import android.text.TextUtils;
import android.util.Log;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.ThreadPoolManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {

  /**
   * Hold the last parsed result only between parsing and the trace; both are reset to null
   * afterwards.
   */
  private static String ret_code, msg;

  public interface CreateOrderListener {
    void onCreateOrder(int code, String message, PZOrder order);
  }

  /**
   * The listener is optional. The codes passed back are 0 with an order, the server's code with
   * its msg, 52005 for a request-building error, 50001 for an unparseable reply and 10000 for an
   * empty one.
   */
  public static void createOrderRequest(final PZProduct product, final CreateOrderListener createOrderListener) {

    // Starts from the shared app data JSON and adds the order fields on top of it.
    final JSONObject json = PZAppData.toJSON();

    try {
      json.put("appid", PZPlatform.getInstance().getConfig().getGameId());
      json.put("appservid", PZPlatform.getInstance().getConfig().getCallbackId());
      json.put("fpid", PZAccount.getInstance().getCurrentUserInfo().getUserId());
      json.put("game_uid", PZPlatform.getPlayer().getPlayerId());
      json.put("channel", "googleplay");
      json.put("product_id", product.getProductId());
      // product_id and real_product_id both carry the same id.
      json.put("real_product_id", product.getProductId());
      json.put("package_channel", PZChannelConfig.getInstance().getChannel());
      json.put("developer_payload", product.getPayload());
      json.put("currency", product.getCurrency());
    } catch (JSONException e) {
      if (createOrderListener != null) {
        createOrderListener.onCreateOrder(52005, "Create order request data Exception !", null);
      }
      e.printStackTrace();
    }

    ThreadPoolManager.EXECUTOR.execute(new Runnable() {
      @Override public void run() {
        Log.d("PayHelper", "createOrder request==" + json);
        String result = OkHttpUtils.syncPostRequest(Constant.paymentOrderUrl, json);
        Log.d("PayHelper", "createOrder result=" + result);
        if (!TextUtils.isEmpty(result)) {
          try {
            JSONObject data = new JSONObject(result);
            int code = data.optInt("code");
            if (code == 0) {
              // The data field is read as a string and parsed again as JSON to get order_id.
              String orderResult = data.optString("data");
              JSONObject orderJson = new JSONObject(orderResult);
              String orderId = orderJson.optString("order_id");
              // The order combines the product's price and payload with the current account,
              // player, game config and channel; the transaction id and receipt are not set here.
              PZOrder order = new PZOrder();
              order.setProductId(product.getProductId());
              order.setProductName(product.getTitle());
              order.setOrderId(orderId);
              order.setPayload(product.getPayload());
              order.setUserId(PZAccount.getInstance().getCurrentUserInfo().getUserId());
              order.setPlayerId(PZPlatform.getPlayer().getPlayerId());
              order.setServerId(PZPlatform.getPlayer().getServerId());
              order.setAmount(product.getAmount());
              order.setCurrency(product.getCurrency());
              order.setGameId(PZPlatform.getInstance().getConfig().getGameId());
              order.setChannel("googleplay");
              order.setPackage_channel(PZChannelConfig.getInstance().getChannel());

              if (createOrderListener != null) {
                createOrderListener.onCreateOrder(0, "", order);
              }
            } else {
              if (createOrderListener != null) {
                createOrderListener.onCreateOrder(code, data.optString("msg"), null);
              }
            }
            ret_code = String.valueOf(code);
            msg = data.optString("msg");
          } catch (JSONException e) {
            e.printStackTrace();
            msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
            if (createOrderListener != null) {
              createOrderListener.onCreateOrder(50001, "Parse create order data exception !", null);
            }
          }

          // Traced only when a body arrived; an empty reply skips the trace.
          PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status,
              ret_code, msg, OkHttpUtils.cost);
          OkHttpUtils.http_status = null;
          OkHttpUtils.cost = null;
          ret_code = null;
          msg = null;
        } else {
          if (createOrderListener != null) {
            createOrderListener.onCreateOrder(10000, "Network request exception !", null);
          }
        }
      }
    });
  }

  /**
   * Receives the server code and its message field, or 50001 or 10000 when the reply fails to
   * parse or is empty.
   */
  public interface VerifyOrderListener {
    void onVerifyOrder(int code, String message);
  }

  /**
   * Sends the same request as the blocking overload but on the executor; the trace records msg,
   * while the listener gets message.
   */
  public static void verifyOrderRequest(final Map<String, Object> data, final VerifyOrderListener verifyOrderListener) {

    ThreadPoolManager.EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        JSONObject json = OkHttpUtils.getPostJsonData(data);

        Log.d("PayHelper", "verifyOrder request=" + json);
        String result = OkHttpUtils.syncPostRequest(Constant.paymentCallbackUrl, json);
        Log.d("PayHelper", "verifyOrder result=" + result);
        if (!TextUtils.isEmpty(result)) {
          try {
            JSONObject data = new JSONObject(result);
            int code = data.optInt("code");
            String message = data.optString("message");
            if (verifyOrderListener != null) {
              verifyOrderListener.onVerifyOrder(code, message);
            }
            ret_code = String.valueOf(code);
            msg = data.optString("msg");
          } catch (JSONException e) {
            msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
            e.printStackTrace();
            if (verifyOrderListener != null) {
              verifyOrderListener.onVerifyOrder(50001, "Parse verify order data exception !");
            }
          }

          PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status,
              ret_code, msg, OkHttpUtils.cost);
          OkHttpUtils.http_status = null;
          OkHttpUtils.cost = null;
          ret_code = null;
          msg = null;
        } else {
          if (verifyOrderListener != null) {
            verifyOrderListener.onVerifyOrder(10000, "Verify order failed !");
          }
        }
      }
    });
  }

  /**
   * Blocks until the post returns, passing 30000L to OkHttpUtils, and does no parsing or tracing;
   * GooglePaySub.verifyOrder does both with the returned body.
   */
  public static String verifyOrderRequest(Map<String, Object> data) {
    JSONObject json = OkHttpUtils.getPostJsonData(data);

    Log.d("PayHelper", "verifyOrder request=" + json);
    String result = OkHttpUtils.syncPostRequest(Constant.paymentCallbackUrl, json, 30000L);
    Log.d("PayHelper", "verifyOrder result=" + result);
    return result;
  }
}
