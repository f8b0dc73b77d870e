package com.orange.labs.cast.network;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.orange.labs.cast.common.OCastLog;

/**
 * This class create a WebSocket client.
 *
 */
public class WebSocketClient {
    private static final String TAG = "WebSocketClient";

    private final String mUrl;
    private final AsyncHttpClient mAsyncHttpClient;
    private final Listener mListener;

    private WebSocket mSocket;

    // Set by disconnect(), so that a connect still in progress closes its socket once it opens.
    private volatile boolean mDisconnected = false;

    // incremented on every message sent
    private int mSequence = 1;

    /**
     * Constructor
     *
     * @param client   the ASyncHttpClient to use
     * @param url      url to the websocket server
     * @param listener listener for receiving events from the websocket
     */
    public WebSocketClient(AsyncHttpClient client, String url, Listener listener) {
        this.mUrl = url;
        this.mListener = listener;
        this.mAsyncHttpClient = client;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Connect to the server
     */
    public void connect() {
        mAsyncHttpClient.websocket(mUrl, null, new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, final WebSocket webSocket) {
                // A failed connect is reported as a disconnect with code 13, and mSocket keeps its
                // previous value.
                if (ex != null) {
                    ex.printStackTrace();
                    if (mListener != null) {
                        mListener.onDisconnect(13, "Socket could not connect");
                    }
                    return;
                }
                if (mDisconnected) {
                    webSocket.close();
                    return;
                }
                // Set before onConnect so that the listener can already send from inside
                // onConnect.
                mSocket = webSocket;

                if (mListener != null) {
                    mListener.onConnect();
                }

                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    public void onStringAvailable(String s) {
                        if (mListener != null) {
                            mListener.onMessage(s);
                        }
                    }
                });

                webSocket.setDataCallback(new DataCallback() {
                    public void onDataAvailable(DataEmitter emitter, ByteBufferList byteBufferList) {
                        if (mListener != null) {
                            mListener.onMessage(byteBufferList.getAllByteArray());
                        }
                        // The buffer list is recycled after every delivery, whether or not a
                        // listener is set.
                        byteBufferList.recycle();
                    }
                });

                webSocket.setClosedCallback(new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception ex) {
                        if (mSocket == webSocket) {
                            mSocket = null;
                        }
                        if (mListener != null) {
                            // Code 13 when the close carries an exception, 0 otherwise. The end
                            // callback reports the same way, so the listener should tolerate more
                            // than one onDisconnect. mSocket is cleared above if it is this socket.
                            mListener.onDisconnect((ex != null) ? 13 : 0, "Socket is now closed");
                        }
                    }
                });

                webSocket.setEndCallback(new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception ex) {
                        if (mListener != null) {
                            mListener.onDisconnect((ex != null) ? 13 : 0, "Socket is now closed");
                        }
                    }
                });

                webSocket.setPongCallback(new WebSocket.PongCallback() {
                    @Override
                    public void onPongReceived(String s) {
                        if (mListener != null) {
                            mListener.onPongReceived(s);
                        }
                    }

                });
            }
        });
    }

    /**
     * Disconnect from the server
     */
    public void disconnect() {
        OCastLog.i(TAG, "Disconnecting web socket...");
        mDisconnected = true;
        if (mSocket != null) {
            mSocket.close();
            // After this, send() returns false and isConnected() reports false until the next
            // successful connect.
            mSocket = null;
        }
    }

    /**
     * Send a text message through the WebSocket
     *
     * @param data the message to be sent
     * @return true if the message was sent, false if the socket is not connected
     */
    public boolean send(String data) {
        if(mSocket == null) {
            OCastLog.i(TAG, "Socket is not connected");
            return false;
        }
        OCastLog.d(TAG, "Sending message through websocket = "+data);
        mSocket.send(data);
        // Counted only after the message is handed to the socket.
        mSequence++;
        return true;
    }

    /**
     * Send binary data through the WebSocket
     *
     * @param data the data to be sent
     */
    public void send(byte[] data) {
        // Unlike the text send, a skipped binary send gives the caller no result.
        if(mSocket == null) {
            OCastLog.i(TAG, "Socket is not connected");
            return;
        }
        OCastLog.d(TAG, "Sending data through websocket...");

        mSocket.send(data);
        mSequence++;
    }

    /**
     * Sent PING message through the WebSocket
     *
     * @return true if the ping was sent, false if the socket is not connected
     */
    public boolean sendPing() {
        if (mSocket != null) {
            // This string is the ping payload. Pings do not advance the sequence.
            mSocket.ping("[\"cm\",{\"type\":\"ping\"}]");
            return true;
        }
        return false;
    }

    /**
     * Check if web socket is connected
     *
     * @return true if connected, false otherwise
     */
    public boolean isConnected() {
        // True from a successful connect until disconnect() or until the socket is closed.
        return mSocket != null;
    }

    public int getSequence() {
        return mSequence;
    }

    /**
     * Listener for receiving events from the websocket
     */
    public interface Listener {
        void onConnect();

        void onMessage(String s);

        void onMessage(byte[] data);

        void onDisconnect(int code, String message);

        void onPongReceived(String s);
    }
}
