// Stand-in for the MBI log server (/mbi/): checks the request signature md5(pid:tag:key:timestamp)
// against the MBI key of the shipped config, takes the newline-separated events of the body and
// keeps them in memory.
package com.dravorio.standin;

import com.dravorio.sdk.utils.PZChannelConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MbiLogServer implements HttpHandler {
    /** Every event taken, in arrival order. */
    public static final List<JSONObject> events = new ArrayList<>();
    /** Number of events of each request taken. */
    public static final List<Integer> batches = new ArrayList<>();
    /** While true the server answers 503, as when it is down for maintenance. */
    public static volatile boolean unavailable;
    /** Requests answered 503. */
    public static volatile int refused;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String body = StandInServers.body(exchange);
        if (unavailable) {
            refused++;
            StandInServers.reply(exchange, 503, "{\"code\":503,\"msg\":\"unavailable\"}");
            return;
        }
        String expected = md5(query.get("pid") + ":" + query.get("tag") + ":"
                + PZChannelConfig.getInstance().getKey_MBI() + ":" + query.get("timestamp"));
        if (!expected.equalsIgnoreCase(query.get("signature"))) {
            StandInServers.reply(exchange, 403, "{\"code\":403,\"msg\":\"bad signature\"}");
            return;
        }
        List<JSONObject> taken = new ArrayList<>();
        try {
            for (String line : body.split("\n")) {
                if (!line.trim().isEmpty()) {
                    taken.add(new JSONObject(line));
                }
            }
        } catch (JSONException e) {
            StandInServers.reply(exchange, 400, "{\"code\":400,\"msg\":\"bad event\"}");
            return;
        }
        synchronized (events) {
            events.addAll(taken);
            batches.add(taken.size());
        }
        StandInServers.reply(exchange, 200, "{\"code\":0,\"num\":" + taken.size() + "}");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
