/*
 * Exercises social login, binding, switching and order history through the bridge.
 * LoginManager.signedInUserId acts as the Facebook id the SDK sees, and AccountServer keeps the
 * binds. Setup clears the store, initialises the SDK and disconnects types 10, 13 and 15, so no
 * session is left over from earlier tests. The user helper waits for a callback, checks its code
 * and returns its user object. autoBind flips the channel config's auto_bind flag by reflection,
 * and the order test posts straight to the payment endpoints before it asks the bridge for
 * history.
 */
package com.dravorio.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.dravorio.sdk.SdkTestBase;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.standin.AccountServer;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

public class SocialAccountTest extends SdkTestBase {

    @Before
    public void initSdk() {
        AccountServer.clear();
        // This id is what the Facebook login reports; the bind test later changes it to act as a
        // second Facebook profile.
        LoginManager.signedInUserId = "10150001";
        bridge.initNativeSDK();
        awaitUnity("onSDKInitFinish");
        for (int type : new int[]{10, 13, 15}) {
            bridge.disconnect(type);
        }
    }

    private static JSONObject user(String method, int code) throws Exception {
        JSONObject answer = new JSONObject(awaitUnity(method));
        assertEquals(answer.toString(), code, answer.getInt("code"));
        return answer.getJSONObject("user");
    }

    private JSONObject login(int type) throws Exception {
        bridge.login(type);
        return user("onLoginFinish", 0);
    }

    /**
     * Writes into the live config object of the PZChannelConfig singleton, so the value holds
     * until it is set back; the first test restores true after its checks.
     */
    private static void autoBind(boolean on) throws Exception {
        Field config = PZChannelConfig.class.getDeclaredField("mConfig");
        config.setAccessible(true);
        ((JSONObject) config.get(PZChannelConfig.getInstance())).put("auto_bind", on);
    }

    @Test
    public void socialLoginBindsTheGuestWithAutoBindElseMakesAnAccount() throws Exception {
        String guest = login(0).getString("userId");
        // With auto_bind on, Facebook login and then Google login both bind to the guest account,
        // and each login keeps the binds already made.
        JSONObject facebook = login(10);
        assertEquals(guest, facebook.getString("userId"));
        assertEquals("10150001", facebook.getJSONObject("facebook").getString("id"));
        assertEquals("Mara Quill", facebook.getJSONObject("facebook").getString("name"));
        JSONObject google = login(13);
        assertEquals(guest, google.getString("userId"));
        assertEquals("Lena Brandt", google.getJSONObject("google").getString("name"));
        assertTrue(google.has("facebook"));

        // With auto_bind off, Twitter login makes a new account instead of binding to the guest.
        autoBind(false);
        JSONObject twitter = login(15);
        assertNotEquals(guest, twitter.getString("userId"));
        assertEquals("noa_fielding", twitter.getJSONObject("twitter").getString("name"));
        assertEquals("noa.fielding@example.com", twitter.getJSONObject("twitter").getString("email"));
        // Google is the guest's: the refused bind answers with the ID token sent, for the game's server client id.
        bridge.bindAccount(13, false);
        // The token is a JWT: its middle, dot-separated part is base64url JSON, and the aud claim
        // is read from it.
        String claims = user("onBindFinish", 20018).getJSONObject("google").getString("token").split("\\.")[1];
        assertEquals(PZChannelConfig.getInstance().getGoogleServerClientId(),
                new JSONObject(new String(Base64.decode(claims, Base64.URL_SAFE))).getString("aud"));
        autoBind(true);

        // Each of the three types reports connected until disconnect is called, which is why setup
        // disconnects them before every test.
        for (int type : new int[]{10, 13, 15}) {
            assertTrue(bridge.isConnected(type));
            bridge.disconnect(type);
            assertFalse(bridge.isConnected(type));
        }
    }

    @Test
    public void bindSwitchUpdateAndUnbindFollowTheServersBinds() throws Exception {
        String guest = login(0).getString("userId");
        bridge.bindAccount(10, false);
        assertEquals("10150001", user("onBindFinish", 0).getJSONObject("facebook").getString("id"));
        assertTrue(bridge.isBound(10));
        assertFalse(bridge.isBound(13));

        // After the reset, the fresh account has no Facebook bind, while that Facebook account
        // stays bound to the guest.
        bridge.resetAccount();
        String fresh = user("onResetFinish", 0).getString("userId");
        assertFalse(bridge.isBound(10));
        // The Facebook account belongs to the guest: binding it again is refused with its owner.
        bridge.bindAccount(10, false);
        assertEquals(guest, user("onBindFinish", 20018).getString("userId"));
        assertEquals(fresh, bridge.getCurrentUserId());

        // Switching by Facebook moves to the account's owner, the guest. Changing signedInUserId
        // afterwards makes updateBind report the second profile's name.
        bridge.switchAccount(10, true);
        assertEquals(guest, user("onSwitchAccountFinish", 0).getString("userId"));
        LoginManager.signedInUserId = "10150002";
        bridge.updateBind(10);
        assertEquals("Owen Hartley", user("onBindFinish", 0).getJSONObject("facebook").getString("name"));

        bridge.unbindAccount(10);
        assertFalse(user("onUnbindFinish", 0).has("facebook"));
        assertFalse(bridge.isBound(10));
        // A second unbind has nothing left to remove and answers code 20016.
        bridge.unbindAccount(10);
        user("onUnbindFinish", 20016);
    }

    @Test
    public void historyOrdersListsTheUsersPaidOrders() throws Exception {
        String fpid = login(0).getString("userId");
        String payment = PZChannelConfig.getInstance().getServerUrl() + "/payment/";
        // The order is created and verified by posting straight to the payment server, so history
        // holds exactly one paid order without a store purchase.
        String orderId = new JSONObject(OkHttpUtils.syncPostRequest(payment + "order", new JSONObject()
                .put("fpid", fpid).put("product_id", "gem_pack_small").put("developer_payload", "p1")
                .put("currency", "USD"))).getJSONObject("data").getString("order_id");
        // The receipt repeats the order id, product and transaction id that the verify request
        // sends alongside it.
        String receipt = new JSONObject().put("obfuscatedAccountId", orderId).put("productId", "gem_pack_small")
                .put("orderId", "GPA.1").put("purchaseToken", "token").toString();
        assertEquals(0, new JSONObject(OkHttpUtils.syncPostRequest(payment + "verify", new JSONObject()
                .put("order_id", orderId).put("fpid", fpid).put("receipt_data", receipt)
                .put("transaction_id", "GPA.1").put("amount", "0.99").put("currency", "USD"))).getInt("code"));

        // The answer lists orders under orderId, transactionId and amount keys, and the amount is
        // compared as a double within a small tolerance.
        bridge.historyOrders(0);
        JSONObject answer = new JSONObject(awaitUnity("onHistoryOrders"));
        assertEquals(0, answer.getInt("code"));
        JSONArray orders = answer.getJSONArray("orders");
        assertEquals(1, orders.length());
        assertEquals(orderId, orders.getJSONObject(0).getString("orderId"));
        assertEquals("GPA.1", orders.getJSONObject(0).getString("transactionId"));
        assertEquals(0.99, orders.getJSONObject(0).getDouble("amount"), 1e-6);
    }
}
