package com.dravorio.sdk.mbi.utils;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Posts MBI data and returns the server's answer.
 */
public interface RemoteService {
    /**
     * Posts newline-separated events as they come from the database.
     */
    String performRequest(String url, String rawMessage, SSLSocketFactory socketFactory)
            throws ServiceUnavailableException, IOException;

    String performRequest(String url, JSONObject message, SSLSocketFactory socketFactory)
            throws ServiceUnavailableException, IOException;

    /**
     * The server answered that it cannot take data now.
     */
    class ServiceUnavailableException extends Exception {
        public ServiceUnavailableException(String message) {
            super(message);
        }
    }
}
