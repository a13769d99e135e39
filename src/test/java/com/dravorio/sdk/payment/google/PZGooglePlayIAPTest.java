/*
 * Drives the Google Play purchase path through the Unity bridge and checks each outcome in three
 * places: the code of the awaited Unity callback, the orders PaymentServer holds for the user, and
 * the local OperateDatabase row for the order id. Static switches decide whether billing accepts a
 * payment and whether server verify fails. unpaid clears both after every test, since static
 * fields outlive each test instance.
 */
package com.dravorio.sdk.payment.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dravorio.sdk.SdkTestBase;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.google.db.OperateDatabase;
import com.dravorio.standin.PaymentServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class PZGooglePlayIAPTest extends SdkTestBase {

    private static final String PLAYER = "{\"playerId\":\"p1\",\"serverId\":\"s1\",\"playerName\":\"Ann\"}";

    @Before
    public void initSdk() {
        initNativeSdk();
    }

    @After
    public void unpaid() {
        BillingClient.acceptPaymentsForTests = false;
        PaymentServer.failVerifyForTests = false;
    }

    /**
     * Also called mid-test to begin a new session. Idling the main looper runs the billing
     * connection's answer, which is posted there.
     */
    private void initNativeSdk() {
        bridge.initNativeSDK();
        awaitUnity("onSDKInitFinish");
        shadowOf(Looper.getMainLooper()).idle(); // the billing connection answers on the main thread
    }

    /**
     * Login slot 0 must answer code 0 before enterGame is sent. The returned user id is the key
     * PaymentServer files orders under.
     */
    private String loginAndEnterGame() throws Exception {
        bridge.login(0);
        assertEquals(0, new JSONObject(awaitUnity("onLoginFinish")).getInt("code"));
        bridge.enterGame(PLAYER);
        return bridge.getCurrentUserId();
    }

    private static PZOrder stored(String orderId) throws Exception {
        return OperateDatabase.getInstance().queryOrder(new Purchase("{\"obfuscatedAccountId\":\"" + orderId + "\"}"));
    }

    @Test
    public void localizedProductsAnswersTheCatalogueAndRefusesAnEmptyList() throws Exception {
        // Three ids go in and two products come back, in request order: unknown is not in the
        // catalogue and is dropped rather than failing the call.
        bridge.localizedProducts("[\"gem_pack_small\",\"vip_month\",\"unknown\"]");
        JSONObject answer = new JSONObject(awaitUnity("onLocalizedProducts"));
        assertEquals(0, answer.getInt("code"));
        JSONArray products = answer.getJSONArray("products");
        assertEquals(2, products.length());
        JSONObject gems = products.getJSONObject(0);
        assertEquals("gem_pack_small", gems.getString("productId"));
        assertEquals("Small Gem Pack", gems.getString("title"));
        assertEquals("$0.99", gems.getString("price"));
        assertEquals("USD", gems.getString("currency"));
        assertEquals(0.99, gems.getDouble("amount"), 1e-6);
        assertEquals("vip_month", products.getJSONObject(1).getString("productId"));

        bridge.localizedProducts("[]");
        // An empty id list answers 52001 instead of an empty product list.
        assertEquals(52001, new JSONObject(awaitUnity("onLocalizedProducts")).getInt("code"));
    }

    @Test
    public void payWithoutPlayerIsRefused() throws Exception {
        bridge.enterGame("{}");
        bridge.pay("{\"productId\":\"gem_pack_small\"}");
        assertEquals(21001, new JSONObject(awaitUnity("onPayFinish")).getInt("code"));
    }

    @Test
    public void unpaidStoreCancelsAfterTheOrderIsCreatedAndStored() throws Exception {
        String userId = loginAndEnterGame();
        // Counted first so the check below expects exactly one new order, whatever earlier tests
        // left for this user.
        int before = PaymentServer.ordersOf(userId).size();
        bridge.pay("{\"productId\":\"gem_pack_small\",\"payload\":\"chest-1\"}");
        // With the store refusing, pay answers 52002, yet the order was already created on the
        // server and stored locally, as checked below.
        assertEquals(52002, new JSONObject(awaitUnity("onPayFinish")).getInt("code"));

        List<JSONObject> orders = PaymentServer.ordersOf(userId);
        assertEquals(before + 1, orders.size());
        JSONObject created = orders.get(orders.size() - 1);
        assertEquals("gem_pack_small", created.getString("product_id"));
        assertEquals("chest-1", created.getString("payload"));
        PZOrder order = stored(created.getString("order_id"));
        assertNotNull(order);
        assertEquals(userId, order.getUserId());
        assertEquals("p1", order.getPlayerId());
        // The amount 0.99 comes from the catalogue price of gem_pack_small. No receipt is stored
        // because no purchase ever arrived.
        assertEquals(0.99f, order.getAmount(), 1e-6);
        assertNull(order.getReceipt());
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndLeavesTheDatabase() throws Exception {
        String userId = loginAndEnterGame();
        // Lets the billing client complete the purchase, so verification and consumption follow.
        BillingClient.acceptPaymentsForTests = true;
        bridge.pay("{\"productId\":\"gem_pack_large\",\"payload\":\"chest-2\"}");

        JSONObject purchased = new JSONObject(awaitUnity("onPurchasedFinish")).getJSONObject("order");
        JSONObject finish = new JSONObject(awaitUnity("onPayFinish"));
        assertEquals(0, finish.getInt("code"));
        JSONObject order = finish.getJSONObject("order");
        String orderId = order.getString("orderId");
        assertEquals(purchased.getString("orderId"), orderId);
        assertTrue(order.getString("transactionId").startsWith("GPA."));

        JSONArray paid = PaymentServer.paidOrders(userId);
        JSONObject last = paid.getJSONObject(paid.length() - 1);
        assertEquals(orderId, last.getString("order_id"));
        assertEquals(4.99, Double.parseDouble(last.getString("amount")), 1e-6);
        assertNull(stored(orderId));
        BillingClient store = BillingClient.newBuilder(activity).build();
        // A fresh client's purchase list is polled until empty, so consumption may finish after
        // onPayFinish without failing the test.
        waitFor(() -> store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test
    public void failedVerifyKeepsTheOrderForTheRepairSweep() throws Exception {
        loginAndEnterGame();
        BillingClient.acceptPaymentsForTests = true;
        PaymentServer.failVerifyForTests = true;
        bridge.pay("{\"productId\":\"gem_pack_small\"}");
        JSONObject finish = new JSONObject(awaitUnity("onPayFinish"));
        // Verify fails with 30005, yet the row stays and is returned by queryValidOrders, the list
        // of paid rows awaiting verification.
        assertEquals(30005, finish.getInt("code"));
        String orderId = finish.getJSONObject("order").getString("orderId");
        assertTrue(OperateDatabase.getInstance().queryValidOrders().contains(stored(orderId)));

        // The server accepts again; a new session's enterGame starts the sweep, which repairs it.
        PaymentServer.failVerifyForTests = false;
        initNativeSdk();
        bridge.enterGame(PLAYER);
        JSONObject repaired;
        // Other pending orders may be repaired first, so callbacks are read until one names this
        // order.
        do {
            repaired = new JSONObject(awaitUnity("onRepairOrder"));
        } while (!orderId.equals(repaired.getJSONObject("order").getString("orderId")));
        assertEquals(0, repaired.getInt("code"));
        assertNull(stored(orderId));
    }
}
