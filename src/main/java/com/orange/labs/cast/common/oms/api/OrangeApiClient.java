/*
 * Manages one cast device connection and relays its events to registered listeners. The Builder
 * gathers the context, listeners and options, and build returns a client only when the options are
 * Cast.CastOptions, otherwise null. connect creates a CastDeviceController for the options'
 * device. The controller reports back through the CastCallbacks methods, which update the
 * connected and connecting flags and post the listener calls to the main thread. Application and
 * volume events go straight to the options' cast listener, and getController hands out the
 * controller only while it reports connected.
 */
package com.orange.labs.cast.common.oms.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.orange.labs.cast.ApplicationMetadata;
import com.orange.labs.cast.Cast;
import com.orange.labs.cast.CastDevice;
import com.orange.labs.cast.CastDeviceController;
import com.orange.labs.cast.common.oms.ConnectionResult;
import com.orange.labs.cast.network.WebSocketClientFactory;
import com.orange.labs.cast.network.WebSocketClientWithoutSSLFactory;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class OrangeApiClient implements CastDeviceController.CastCallbacks {

    /**
     * Mutable holder that the client constructor reads once, so changing the builder later does
     * not affect a client already built.
     */
    public static class Builder {
        public Api.ApiOptions apiOptions;
        public ConnectionCallbacks connectionCallback;
        public OnConnectionFailedListener connectionFailedListener;
        public Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, ConnectionCallbacks connectionCallback, OnConnectionFailedListener connectionFailedListener) {
            this.context = context;
            this.connectionCallback = connectionCallback;
            this.connectionFailedListener = connectionFailedListener;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallback) {
            this.connectionCallback = connectionCallback;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener connectionFailedListener) {
            this.connectionFailedListener = connectionFailedListener;
            return this;
        }

        /**
         * The api argument is ignored and only the options are kept; a second call replaces the
         * earlier options.
         */
        public Builder addApi(Api api, Api.ApiOptions apiOptions) {
            this.apiOptions = apiOptions;
            return this;
        }

        public OrangeApiClient build() {
            if (apiOptions instanceof Cast.CastOptions) {
                return new OrangeApiClient(this);
            }
            return null;
        }
    }

    public interface ConnectionCallbacks {
        /**
         * Values for the cause argument of onConnectionSuspended.
         */
        public static final int CAUSE_SERVICE_DISCONNECTED = 1;
        public static final int CAUSE_NETWORK_LOST = 2;

        public abstract void onConnected(Bundle bundle);

        public abstract void onConnectionSuspended(int i);

    }

    public interface OnConnectionFailedListener {
        public abstract void onConnectionFailed(ConnectionResult connectionResult);
    }

    private static final String TAG = "OrangeApiClient";

    private Context mContext;

    /**
     * The lists keep insertion order and are notified in that order; registration skips null but
     * does not skip duplicates.
     */
    private ArrayList<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
    private ArrayList<OnConnectionFailedListener> mConnectionFailedListeners = new ArrayList<OnConnectionFailedListener>();
    private Cast.CastOptions mApiOptions;
    private WebSocketClientFactory mWebSocketClientFactory;
    private boolean mIsConnected = false;
    /**
     * Changed only by this client's own methods and callbacks; any result the controller reports
     * clears this flag.
     */
    private boolean mIsConnecting = false;
    private CastDeviceController mController = null;

    /**
     * Handler on the context's main looper; the controller callbacks post through it so listeners
     * run on the main thread whatever thread the controller reports from.
     */
    private Handler mMainThread;

    /**
     * Builder.build checks the options type before calling this constructor, so the cast below
     * holds on that path.
     */
    OrangeApiClient(Builder builder) {
        this.mContext = builder.context;
        this.mMainThread = new Handler(mContext.getMainLooper());
        this.mApiOptions = (Cast.CastOptions)builder.apiOptions;
        // Default factory. Replace it with setWebSocketClientFactory before connect, because a
        // controller receives the factory only when it is created.
        setWebSocketClientFactory(new WebSocketClientWithoutSSLFactory());
        // Both lists are still empty here, so each non-null builder listener is registered exactly
        // once.
        if(!isConnectionCallbacksRegistered(builder.connectionCallback))
            registerConnectionCallbacks(builder.connectionCallback);
        if(!isConnectionFailedListenerRegistered(builder.connectionFailedListener))
            registerConnectionFailedListener(builder.connectionFailedListener);
    }


    public WebSocketClientFactory getWebSocketClientFactory() {
        return mWebSocketClientFactory;
    }

    public void setWebSocketClientFactory(WebSocketClientFactory factory) {
        this.mWebSocketClientFactory = factory;
    }

    /**
     * Reuses an existing controller and calls connect on it only when it reports not connected;
     * otherwise it creates a controller with this client as its callbacks. When the device or the
     * options are missing, the failure listeners run synchronously on the calling thread instead
     * of being posted to the main thread.
     */
    public void connect() {
        mIsConnecting = true;
        if (this.mApiOptions != null) {
            CastDevice castDevice = mApiOptions.getCastDevice();
            if(castDevice != null) {

                if (this.mController != null) {
                    if (!mController.isConnected())
                        this.mController.connect();
                } else {
                    this.mController = new CastDeviceController(mContext, castDevice, this, this.mWebSocketClientFactory);
                    this.mController.connect();
                }
            } else {
                // Cleared here because no controller exists to report a result back.
                mIsConnecting = false;
                for (OnConnectionFailedListener listener : mConnectionFailedListeners) {
                    listener.onConnectionFailed(new ConnectionResult(7, null));
                }
            }
        } else {
            for (OnConnectionFailedListener listener : mConnectionFailedListeners) {
                listener.onConnectionFailed(new ConnectionResult(10, null));
            }
        }
    }

    public ConnectionResult blockingConnect() {
        return null;
    }

    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        return null;
    }

    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        return null;
    }


    /**
     * With a connected or connecting controller, the controller is disconnected and dropped, so the next connect
     * builds a new one. Otherwise, callbacks are told CAUSE_SERVICE_DISCONNECTED synchronously.
     */
    public void disconnect() {
        this.mIsConnecting = false;
        this.mIsConnected = false;
        if(this.mController != null) {
            this.mController.disconnect();
            // With the reference gone, the controller created next also picks up any factory set
            // since.
            this.mController = null;
        } else {
            // These calls run on the caller's thread, unlike the posted controller callbacks.
            for (ConnectionCallbacks callback : mConnectionCallbacks) {
                callback.onConnectionSuspended(ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED);
            }
        }
    }
    public boolean isConnected() {
        return this.mIsConnected;
    }
    public boolean isConnecting() {
        return this.mIsConnecting;
    }


    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
        return mConnectionCallbacks.contains(listener);
    }

    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
        return mConnectionFailedListeners.contains(listener);
    }

    /**
     * Does nothing while mIsConnecting is set, so repeated calls during an attempt start only one.
     * Otherwise it reuses or creates the controller in the same way as connect and then marks the
     * client as connecting.
     */
    public void reconnect() {
        if(!this.mIsConnecting) {


            if (this.mController != null) {
                if (!mController.isConnected()) {
                    this.mController.connect();
                }
            } else {
                CastDevice castDevice = mApiOptions.getCastDevice();
                this.mController = new CastDeviceController(mContext, castDevice, this, getWebSocketClientFactory());
                mController.connect();
            }

            this.mIsConnecting = true;
        }
    }
    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        if (listener != null) {
            mConnectionCallbacks.add(listener);
        }
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        if (listener != null) {
            mConnectionFailedListeners.add(listener);
        }
    }


    /**
     * contains and remove use equals, and remove drops only the first match, so a listener
     * registered twice stays registered once.
     */
    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        if (listener != null) {
            if (mConnectionCallbacks.contains(listener))
                mConnectionCallbacks.remove(listener);
        }
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        if (listener != null) {
            if (mConnectionFailedListeners.contains(listener))
                mConnectionFailedListeners.remove(listener);
        }
    }


    /**
     * Returns code 0 while connected or connecting and 13 otherwise; the api argument is not
     * consulted.
     */
    public ConnectionResult getConnectionResult(Api api) {
        if(isConnected()) {
            return new ConnectionResult(0, null);
        }
        if(isConnecting()) {
            return new ConnectionResult(0, null);
        }

        return new ConnectionResult(13, null);
    }


    /**
     * Ignores api and is true exactly while mIsConnected is set, that is after onConnected and
     * before any disconnect, suspension or failure.
     */
    public boolean hasConnectedApi(Api api) {
        if(isConnected())
            return true;

        return false;
    }

    public Api.ApiOptions getApiOptions() {
        return mApiOptions;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The flags change before anything is posted, so a listener running later on the main thread
     * already sees isConnected true. The bundle passed on is always null.
     */
    @Override
    public void onConnected() {
        this.mIsConnecting = false;
        this.mIsConnected = true;

        for (final ConnectionCallbacks callback : mConnectionCallbacks) {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnected(null);
                }
            });
        }
    }

    @Override
    public void onConnectionSuspended(final int cause) {
        this.mIsConnecting = false;
        this.mIsConnected = false;

        for (final ConnectionCallbacks callback : mConnectionCallbacks) {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectionSuspended(cause);
                }
            });
        }
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        // The controller is kept, so the next connect or reconnect retries with the same object.
        this.mIsConnecting = false;
        this.mIsConnected = false;

        for (final OnConnectionFailedListener callback : mConnectionFailedListeners) {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectionFailed(result);
                }
            });
        }
    }

    /**
     * Forwarded on whatever thread the controller uses, without posting to the main thread, unlike
     * the connection callbacks.
     */
    @Override
    public void onApplicationMetadataChanged(ApplicationMetadata metadata) {
        ((Cast.CastOptions)getApiOptions()).getCastListener().onApplicationMetadataChanged(metadata);
    }

    @Override
    public void onApplicationStatusChanged() {
        ((Cast.CastOptions)getApiOptions()).getCastListener().onApplicationStatusChanged();
    }

    @Override
    public void onApplicationDisconnected(int statusCode) {
        ((Cast.CastOptions)getApiOptions()).getCastListener().onApplicationDisconnected(statusCode);
    }

    @Override
    public void onMuteChanged() {
    }

    @Override
    public void onVolumeChanged() {
        ((Cast.CastOptions)getApiOptions()).getCastListener().onVolumeChanged();
    }

    /**
     * Checks the controller's own connected state rather than mIsConnected, and throws whenever no
     * controller exists or it is not connected.
     */
    public CastDeviceController getController() throws IllegalStateException {
        if(this.mController == null || !this.mController.isConnected())
            throw new IllegalStateException("Client is not connected");

        return this.mController;
    }

}
