/*
 * Contract for a discovery mechanism that reports found items of type T, plus sent, timeout and
 * error events, through DiscoveryCallback. The contract offers a one-shot scan, or an active scan
 * that runs until stopped.
 */
package com.orange.labs.cast.network.dial;

public interface DiscoveryExecutor<T> {
    interface DiscoveryCallback<T> {
        void onLocationSent();

        void onLocationReceived(T t);

        void onTimeout();

        void onError();
    }

    void scan(String searchTarget, int timeout, DiscoveryCallback<T> callback);

    void startActiveScan(String searchTarget, DiscoveryCallback<T> callback);

    void startActiveScan(String searchTarget, int timeout, int interval,
                         DiscoveryCallback<T> callback);

    void stopActiveScan();
}
