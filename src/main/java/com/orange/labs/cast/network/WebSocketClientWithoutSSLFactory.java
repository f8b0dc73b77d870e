/*
 * Creates plain ws clients on port 4434 that all share the default AsyncHttpClient, so no TLS
 * setup is done and no client is built per call.
 */
package com.orange.labs.cast.network;

import com.koushikdutta.async.http.AsyncHttpClient;

/**
 * WebSocket factory without SSL
 */
public class WebSocketClientWithoutSSLFactory extends WebSocketClientFactoryAbstract {

    @Override
    public String getScheme() {
        return "ws";
    }

    @Override
    public Integer getPort() {
        return 4434;
    }

    @Override
    public AsyncHttpClient getAsyncHttpClient() {
        return AsyncHttpClient.getDefaultInstance();
    }
}
