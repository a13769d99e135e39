// Stand-in for the game's account server (/account/): guest accounts by device, session keys,
// social logins and binds, and the paid orders of a user, kept in memory. Every answer is
// {code, msg, env, payload (the request's), data} as the SDK's AccountRequest reads it.
package com.dravorio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AccountServer implements HttpHandler {
    /** A user: fpid, clientUuid, createTimeMs and its binds by social type. */
    private static final Map<String, JSONObject> users = new HashMap<>();
    private static final Map<String, Map<Integer, JSONObject>> bindsOfUser = new HashMap<>();
    /** "type:socialId" -> fpid. */
    private static final Map<String, String> binds = new HashMap<>();
    /** "gameId:deviceId" -> the fpid of the device's current account. */
    private static final Map<String, String> devices = new HashMap<>();
    /** sessionKey -> fpid. */
    private static final Map<String, String> sessions = new HashMap<>();

    /** Set by tests: while true the server cannot be reached (it answers 503 with no body). */
    public static volatile boolean unreachable;

    /** Ends a session: the next call with its key answers 20014. */
    public static synchronized void expireSession(String sessionKey) {
        sessions.remove(sessionKey);
    }

    /** Forgets every user, bind, device and session (for tests). */
    public static synchronized void clear() {
        users.clear();
        bindsOfUser.clear();
        binds.clear();
        devices.clear();
        sessions.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = StandInServers.body(exchange);
        if (unreachable) {
            StandInServers.reply(exchange, 503, "");
            return;
        }
        String api = exchange.getRequestURI().getPath().substring("/account/".length());
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(body);
            answer = answer(api, request);
            if (answer == null) {
                StandInServers.reply(exchange, 404, result(404, "Unknown api " + api).toString());
                return;
            }
            answer.put("env", "standin").put("payload", request.optString("payload"));
        } catch (JSONException e) {
            answer = result(20001, "Invalid request parameters: " + e.getMessage());
        }
        StandInServers.reply(exchange, 200, answer.toString());
    }

    private static synchronized JSONObject answer(String api, JSONObject request) throws JSONException {
        String device = request.optString("gameId") + ":" + request.optString("deviceId");
        int type = request.optInt("bindType");
        JSONObject bindInfo = request.optJSONObject("bindInfo");
        String socialKey = type + ":" + (bindInfo == null ? "" : bindInfo.optString("id"));
        String boundTo = binds.get(socialKey);
        JSONObject user;
        switch (api) {
            case "login":
                user = users.get(devices.get(device));
                if (user == null) {
                    user = newUser(request.optString("clientUuid"));
                }
                return login(device, user);
            case "session_login": {
                String fpid = sessions.get(request.optString("sessionKey"));
                if (fpid == null || !fpid.equals(request.optString("fpid"))) {
                    return result(20014, "Session key expired or invalid");
                }
                return success(users.get(fpid), request.optString("sessionKey"));
            }
            case "new":
                user = null;
                for (JSONObject existing : users.values()) {
                    if (existing.optString("clientUuid").equals(request.optString("clientUuid"))) {
                        user = existing;
                    }
                }
                return login(device, user != null ? user : newUser(request.optString("clientUuid")));
            case "social_login":
            case "social_login_no_bind":
            case "switch":
                user = users.get(boundTo);
                if (user == null) {
                    JSONObject guest = users.get(devices.get(device));
                    user = api.equals("social_login") && guest != null && !bindsOf(guest).containsKey(type)
                            ? guest : newUser(request.optString("clientUuid"));
                    bind(user, type, bindInfo);
                }
                return login(device, user);
            case "bind":
            case "update_bind":
            case "unbind": {
                String sessionKey = request.optString("sessionKey");
                user = users.get(sessions.get(sessionKey));
                if (user == null) {
                    return result(20014, "Session key expired or invalid");
                }
                String fpid = user.getString("fpid");
                JSONObject current = bindsOf(user).get(type);
                if (api.equals("unbind")) {
                    if (current == null || !current.optString("id").equals(bindInfo.optString("id"))) {
                        return result(20016, "This social account is not bound to the account");
                    }
                    binds.remove(socialKey);
                    bindsOf(user).remove(type);
                } else if (boundTo != null && !boundTo.equals(fpid)) {
                    JSONObject other = users.get(boundTo);
                    return result(20018, "Social account bound to another account").put("data", new JSONObject()
                            .put("fpid", boundTo).put("clientUuid", other.optString("clientUuid")));
                } else if (api.equals("bind") && current != null && boundTo == null) {
                    return result(20015, "An account of this type is already bound");
                } else {
                    if (current != null) {
                        binds.remove(type + ":" + current.optString("id"));
                    }
                    bind(user, type, bindInfo);
                }
                return success(user, sessionKey);
            }
            case "history_orders": {
                String fpid = sessions.get(request.optString("sessionKey"));
                if (fpid == null) {
                    return result(20014, "Session key expired or invalid");
                }
                return result(0, "success").put("data",
                        new JSONObject().put("payInfos", PaymentServer.paidOrders(fpid)));
            }
            default:
                return null;
        }
    }

    private static JSONObject newUser(String clientUuid) throws JSONException {
        for (JSONObject existing : users.values()) {
            if (existing.optString("clientUuid").equals(clientUuid)) {
                clientUuid = "";
            }
        }
        String fpid = String.valueOf(100000000L + users.size() + 1);
        JSONObject user = new JSONObject().put("fpid", fpid)
                .put("clientUuid", clientUuid.isEmpty() ? UUID.randomUUID().toString() : clientUuid)
                .put("createTimeMs", System.currentTimeMillis()).put("isNew", true);
        users.put(fpid, user);
        return user;
    }

    private static Map<Integer, JSONObject> bindsOf(JSONObject user) {
        return bindsOfUser.computeIfAbsent(user.optString("fpid"), k -> new TreeMap<>());
    }

    private static void bind(JSONObject user, int type, JSONObject bindInfo) {
        bindsOf(user).put(type, bindInfo);
        binds.put(type + ":" + bindInfo.optString("id"), user.optString("fpid"));
    }

    /** The device now plays the user, under a new session key. */
    private static JSONObject login(String device, JSONObject user) throws JSONException {
        devices.put(device, user.getString("fpid"));
        String sessionKey = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionKey, user.getString("fpid"));
        return success(user, sessionKey);
    }

    private static JSONObject success(JSONObject user, String sessionKey) throws JSONException {
        JSONObject data = new JSONObject(user.toString()).put("sessionKey", sessionKey);
        user.put("isNew", false);
        JSONArray bindInfos = new JSONArray();
        for (Map.Entry<Integer, JSONObject> bind : bindsOf(user).entrySet()) {
            bindInfos.put(new JSONObject().put("bindType", String.valueOf(bind.getKey()))
                    .put("bindInfo", bind.getValue()));
        }
        return result(0, "success").put("data", data.put("bindInfos", bindInfos));
    }

    private static JSONObject result(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("msg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
