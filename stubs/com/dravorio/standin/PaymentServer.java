// Stand-in for the game's payment server (/payment/): creates the orders of the Google Play flow
// and verifies the purchase receipts that pay them. Orders are kept in memory.
package com.dravorio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PaymentServer implements HttpHandler {

    /** Orders by order id, in creation order; "paid" is set once a receipt verified them. */
    private static final Map<String, JSONObject> orders = new LinkedHashMap<>();

    /** Set by tests: every verification is refused until cleared. */
    public static volatile boolean failVerifyForTests = false;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(StandInServers.body(exchange));
            if (path.endsWith("/order")) {
                answer = createOrder(request);
            } else if (path.endsWith("/verify")) {
                answer = verifyOrder(request);
            } else {
                StandInServers.reply(exchange, 404, result(404, "Unknown path " + path).toString());
                return;
            }
        } catch (JSONException e) {
            answer = result(30001, "Bad request: " + e.getMessage());
        }
        StandInServers.reply(exchange, 200, answer.toString());
    }

    private static synchronized JSONObject createOrder(JSONObject request) throws JSONException {
        if (request.optString("fpid").isEmpty() || request.optString("product_id").isEmpty()) {
            return result(30002, "User and product are required !");
        }
        String orderId = "PZ" + UUID.randomUUID().toString().replace("-", "");
        orders.put(orderId, new JSONObject()
                .put("order_id", orderId)
                .put("fpid", request.optString("fpid"))
                .put("game_uid", request.optString("game_uid"))
                .put("product_id", request.optString("product_id"))
                .put("payload", request.optString("developer_payload"))
                .put("currency", request.optString("currency")));
        return result(0, "Create order successful !").put("data", new JSONObject().put("order_id", orderId));
    }

    /** The receipt is the purchase's JSON: it must name this order, its product and the transaction. */
    private static synchronized JSONObject verifyOrder(JSONObject request) throws JSONException {
        JSONObject order = orders.get(request.optString("order_id"));
        if (order == null || !order.optString("fpid").equals(request.optString("fpid"))) {
            return result(30004, "Order not found !");
        }
        if (order.optBoolean("paid")) {
            return result(30008, "Order already verified !");
        }
        JSONObject receipt = new JSONObject(request.optString("receipt_data", "{}"));
        if (failVerifyForTests
                || !order.optString("order_id").equals(receipt.optString("obfuscatedAccountId"))
                || !order.optString("product_id").equals(receipt.optString("productId"))
                || !request.optString("transaction_id").equals(receipt.optString("orderId"))
                || receipt.optString("purchaseToken").isEmpty()) {
            return result(30005, "Receipt does not match the order !");
        }
        order.put("transaction_id", request.optString("transaction_id"))
                .put("amount", request.optString("amount"))
                .put("currency", request.optString("currency"))
                .put("paid", true);
        return result(0, "Verify order successful !");
    }

    /** Every order created for the user, paid or not (order_id, fpid, product_id, payload, currency...). */
    public static synchronized List<JSONObject> ordersOf(String userId) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject order : orders.values()) {
            if (order.optString("fpid").equals(userId)) found.add(order);
        }
        return found;
    }

    /**
     * The user's verified orders in the shape of the history answer's "payInfos": order_id,
     * product_id, transaction_id, payload, amount, currency.
     */
    public static synchronized JSONArray paidOrders(String userId) {
        JSONArray paid = new JSONArray();
        for (JSONObject order : ordersOf(userId)) {
            if (order.optBoolean("paid")) paid.put(order);
        }
        return paid;
    }

    private static JSONObject result(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("msg", message).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
