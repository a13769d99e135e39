/*
 * Exercises account login through the bridge against AccountServer and reads each result from the
 * Unity callback it sends. Each test starts from a cleared account store and an initialised SDK.
 * The answer helper waits for a callback and checks its code, and login wraps bridge.login with an
 * expected code of 0. The tests cover the saved session key on repeat logins, fallback to device
 * login when that key expires, playing another client id's account, offline login when the server
 * is unreachable, and account reset.
 */
package com.dravorio.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dravorio.sdk.SdkTestBase;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.standin.AccountServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AccountLoginTest extends SdkTestBase {

    @Before
    public void initSdk() {
        AccountServer.clear();
        bridge.initNativeSDK();
        awaitUnity("onSDKInitFinish");
    }

    /**
     * AccountServer.unreachable is static, so it is reset after every test; otherwise a test
     * failing midway would leave later tests without a server.
     */
    @After
    public void serverUp() {
        AccountServer.unreachable = false;
    }

    /** Waits for the Unity answer to method and returns it; the code must be the expected one. */
    static JSONObject answer(String method, int code) throws Exception {
        JSONObject answer = new JSONObject(awaitUnity(method));
        // The whole answer serves as the assertion message, so a wrong code shows everything the
        // SDK sent.
        assertEquals(answer.toString(), code, answer.getInt("code"));
        return answer;
    }

    private JSONObject login(int type) throws Exception {
        bridge.login(type);
        return answer("onLoginFinish", 0);
    }

    @Test
    public void autoLoginUsesTheSavedSessionKeyElseLogsTheDeviceIn() throws Exception {
        // A cleared store holds no saved session key, so the first login creates the device
        // account and reports it as new. The second login reuses the saved key.
        JSONObject first = login(0);
        assertTrue(first.getString("message"), first.getString("message").endsWith("(standin) Login successful !"));
        JSONObject user = first.getJSONObject("user");
        assertTrue(user.getBoolean("isNew"));
        assertEquals(user.getString("userId"), PZAppData.getUserId());
        assertEquals(user.getString("userId"), bridge.getCurrentUserId());
        assertEquals(user.getString("clientId"), bridge.getCurrentClientId());
        assertEquals(user.getString("userId"), new JSONObject(bridge.getOfflineUser()).getString("userId"));

        JSONObject again = login(0);
        assertTrue(again.getString("message").endsWith("Session Login successful !"));
        assertEquals(user.getString("userId"), again.getJSONObject("user").getString("userId"));
        assertFalse(again.getJSONObject("user").getBoolean("isNew"));
    }

    @Test
    public void expiredSessionKeyFallsBackToDeviceLogin() throws Exception {
        JSONObject user = login(0).getJSONObject("user");
        // Once the server forgets the key, the next auto login reaches the same user through
        // device login but gets a new session key.
        AccountServer.expireSession(user.getString("sessionKey"));

        JSONObject again = login(0);
        assertTrue(again.getString("message").endsWith("(standin) Login successful !"));
        assertEquals(user.getString("userId"), again.getJSONObject("user").getString("userId"));
        assertNotEquals(user.getString("sessionKey"), again.getJSONObject("user").getString("sessionKey"));
    }

    @Test
    public void loginWithClientIdPlaysThatDevicesAccount() throws Exception {
        String own = login(0).getJSONObject("user").getString("userId");
        // login with a client id plays that id's account, which is a different and new user; the
        // second call finds the account the first one made.
        bridge.login("tablet-2");
        JSONObject other = answer("onLoginFinish", 0).getJSONObject("user");
        assertNotEquals(own, other.getString("userId"));
        assertTrue(other.getBoolean("isNew"));
        bridge.login("tablet-2");
        assertEquals(other.getString("userId"), answer("onLoginFinish", 0).getJSONObject("user").getString("userId"));
    }

    @Test
    public void unreachableServerLogsInOfflineOnlyWhenOfflineModeIsOn() throws Exception {
        JSONObject user = login(0).getJSONObject("user");
        AccountServer.unreachable = true;
        // The first login runs before the server goes unreachable, so a saved user exists to log
        // in offline with. mConfig is read straight from the PZAccount singleton.
        PZAccount.getInstance().mConfig.setOfflineEnable(true);
        bridge.login(0);
        // With offline mode on, the unreachable server answers code 20000 with the last user. With
        // it off, the answer is code 10000 and has no user.
        JSONObject offline = answer("onLoginFinish", 20000).getJSONObject("user");
        assertEquals(user.getString("userId"), offline.getString("userId"));

        PZAccount.getInstance().mConfig.setOfflineEnable(false);
        bridge.login(0);
        assertFalse(answer("onLoginFinish", 10000).has("user"));
    }

    @Test
    public void resetMakesANewAccountOrTakesTheOneOfTheClientId() throws Exception {
        JSONObject user = login(0).getJSONObject("user");
        bridge.resetAccount();
        JSONObject fresh = answer("onResetFinish", 0).getJSONObject("user");
        assertNotEquals(user.getString("userId"), fresh.getString("userId"));
        assertTrue(fresh.getBoolean("isNew"));
        assertEquals(fresh.getString("userId"), PZAppData.getUserId());

        // resetAccount with a client id returns that id's account and makes it current again,
        // replacing the fresh one made just before.
        bridge.resetAccount(user.getString("clientId"));
        assertEquals(user.getString("userId"), answer("onResetFinish", 0).getJSONObject("user").getString("userId"));
        assertEquals(user.getString("userId"), bridge.getCurrentUserId());
    }
}
