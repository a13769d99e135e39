// Stand-in for the game's back-end servers: one loopback HTTP server holding the account server
// (/account/), the payment server (/payment/), the MBI log server (/mbi/) and the push-token
// endpoint (/push/). Answers are computed from the requests; state is kept in memory.
package com.dravorio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class StandInServers {
    private static HttpServer server;

    private StandInServers() {
    }

    /** Starts the servers on the loopback port of baseUrl (as the shipped config names it), once. */
    public static synchronized void start(String baseUrl) throws IOException {
        if (server != null) {
            return;
        }
        int port = URI.create(baseUrl).getPort();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.createContext("/account/", new AccountServer());
        server.createContext("/payment/", new PaymentServer());
        server.createContext("/mbi/", new MbiLogServer());
        server.createContext("/push/", new PushServer());
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
