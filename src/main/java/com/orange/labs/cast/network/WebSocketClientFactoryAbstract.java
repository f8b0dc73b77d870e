/*
 * Subclasses supply the scheme, port and HTTP client; getInstance builds a WebSocketClient on the
 * URL produced by buildUrl.
 */
package com.orange.labs.cast.network;

/**
 * Abstract class to create a WebSocket factory
 */
public abstract class WebSocketClientFactoryAbstract implements WebSocketClientFactory {

    @Override
    public WebSocketClient getInstance(String address, String url, WebSocketClient.Listener listener) {
        return new WebSocketClient(getAsyncHttpClient(), buildUrl(address, url), listener);
    }

    @Override
    public String buildUrl(String address, String url) {
        return String.format("%s://%s:%s/%s", getScheme(), address, getPort(), url);
    }
}
