/*
 * Posts a text or JSON body over HttpURLConnection and returns the response body as a UTF-8
 * string. Both performRequest overloads share one post method and differ only in body and content
 * type.
 */
package com.dravorio.sdk.mbi.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * HTTP POST. A 5xx answer throws ServiceUnavailableException, any other answer that is not 2xx an
 * IOException.
 */
public class HttpService implements RemoteService {
    /**
     * In milliseconds, used both as the connect timeout and as the timeout of each blocking read.
     */
    private static final int TIMEOUT = 15000;

    @Override
    public String performRequest(String url, String rawMessage, SSLSocketFactory socketFactory)
            throws ServiceUnavailableException, IOException {
        return post(url, rawMessage, "text/plain", socketFactory);
    }

    @Override
    public String performRequest(String url, JSONObject message, SSLSocketFactory socketFactory)
            throws ServiceUnavailableException, IOException {
        return post(url, message.toString(), "application/json", socketFactory);
    }

    private String post(String url, String body, String contentType, SSLSocketFactory socketFactory)
            throws ServiceUnavailableException, IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A custom socket factory applies only to HTTPS; for plain HTTP it is ignored.
            if (socketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
            }
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // The 5xx test comes first because those codes would also fail the 2xx test. For
            // example, 503 throws ServiceUnavailableException and 404 throws IOException.
            if (code >= 500) {
                throw new ServiceUnavailableException("HTTP " + code + " from " + url);
            }
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads in 4 KB chunks until end of stream, then decodes all the bytes at once, so
                // a multi-byte character split across two chunks stays intact.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including the status errors thrown above, so the connection is
            // always released.
            connection.disconnect();
        }
    }
}
