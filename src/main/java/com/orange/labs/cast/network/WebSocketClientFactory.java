/*
 * Only declares the factory contract; implementations decide how getInstance, buildUrl, the
 * scheme, the port and the shared AsyncHttpClient relate to one another.
 */
package com.orange.labs.cast.network;

import com.koushikdutta.async.http.AsyncHttpClient;

/**
 * Creates the WebSocket clients a CastDeviceController connects with.
 */
public interface WebSocketClientFactory {
    WebSocketClient getInstance(String address, String path, WebSocketClient.Listener listener);

    String buildUrl(String address, String path);

    String getScheme();

    Integer getPort();

    AsyncHttpClient getAsyncHttpClient();
}
