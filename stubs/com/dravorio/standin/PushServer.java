// Stand-in for the push-token endpoint (/push/token): keeps the push token each device registers.
package com.dravorio.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer implements HttpHandler {
    /** device_id -> the latest push token it registered. */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/push/token")) {
            StandInServers.reply(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(StandInServers.body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            StandInServers.reply(exchange, 400, "{\"code\":400,\"msg\":\"bad json\"}");
            return;
        }
        String token = body.has("device_token") ? body.get("device_token").getAsString() : "";
        String device = body.has("device_id") ? body.get("device_id").getAsString() : "";
        if (token.isEmpty() || device.isEmpty()) {
            StandInServers.reply(exchange, 400, "{\"code\":400,\"msg\":\"device_id and device_token required\"}");
            return;
        }
        tokens.put(device, token);
        StandInServers.reply(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}");
    }
}
