/*
 * Manages a cast device session over two websocket connections, one for commands and one for
 * events, both opened to the device's IP address through the injected factory. Both listeners feed
 * the same handlers: handleConnected reports success only once both sockets are up, then starts a
 * 5-second ping whose missed replies end the session. Incoming JSON is routed by its "class" field
 * into volume, mute and application-state updates, which are cached in fields and announced
 * through CastCallbacks only when they change. Outgoing messages are wrapped for a namespace and
 * sent on the commands socket, and setApplicationMetadata starts a DialRestClient poll that
 * reports the application as disconnected once it stops running.
 */
package com.orange.labs.cast;

import android.content.Context;

import com.orange.labs.cast.common.OCastLog;
import com.orange.labs.cast.common.Utils;
import com.orange.labs.cast.common.oms.ConnectionResult;
import com.orange.labs.cast.common.oms.api.PendingResult;
import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.common.oms.api.Status;
import com.orange.labs.cast.network.WebSocketClient;
import com.orange.labs.cast.network.WebSocketClientFactory;
import com.orange.labs.cast.network.cavium.CaviumCommandsBuilder;
import com.orange.labs.cast.network.dial.DialRestClient;
import com.orange.labs.cast.network.dial.responses.ApplicationDetails;
import com.orange.labs.cast.network.oramp.OrampCommandsBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class CastDeviceController {

    private static final String TAG = "CastDeviceController";

    /**
     * Paths appended to the device host when the factory builds each client; one socket carries
     * commands, the other events.
     */
    private static final String WS_COMMANDS_PATH = "wscommands";
    private static final String WS_EVENTS_PATH = "wsevents";
    /**
     * Namespace used for volume, mute and status requests, and the only namespace whose incoming
     * data updates the cached volume and mute.
     */
    private static final String DEFAULT_NAMESPACE = "com.orange.cast.media";

    private enum Error {
        PING_PONG
    }

    private Context mContext;
    private CastDevice mCastDevice;
    private WebSocketClient mWebSocketCommandsClient = null;
    private WebSocketClient mWebSocketEventsClient = null;

    /**
     * Set true just before each connect and cleared only on disconnect, never on success, so a
     * false value while the peer is up means this socket has gone down; handleConnected relies on
     * that.
     */
    private boolean isWSCmdsConnecting = false;
    private boolean isWSEventsConnecting = false;

    /**
     * Set once both sockets are connected; handleDisconnected reports a suspension only while it
     * is set, so losing a socket before full connection fires no suspension.
     */
    private boolean isReady = false;

    private ApplicationMetadata applicationMetadata = null;
    private String mApplicationStatus = "disconnected";
    /**
     * Holds one callback per namespace; registering again for the same namespace replaces the
     * earlier callback.
     */
    private HashMap<String, Cast.MessageReceivedCallback> messageReceivedCallback = new HashMap<>();
    private boolean isMuted = false;
    private double mVolume = 0;


    /**
     * A java.util.Timer cannot be scheduled again after cancel, so both timers are replaced with
     * new instances whenever they are restarted.
     */
    private Timer mPingPongTimer;
    private TimerTask mPingPongTask;
    private Timer mDialAppStatusTimer;

    private String mNamespace = DEFAULT_NAMESPACE;

    public interface CastCallbacks {
        void onConnected();

        void onConnectionFailed(ConnectionResult result);

        void onConnectionSuspended(int cause);

        void onApplicationDisconnected(int errorCode);

        void onApplicationMetadataChanged(ApplicationMetadata metadata);

        void onApplicationStatusChanged();

        void onVolumeChanged();

        void onMuteChanged();
    }

    private CastCallbacks mCallbacks;
    /**
     * Counts pings sent since the last pong; handlePong resets it to 0 and the ping task ends the
     * session once it reaches 3.
     */
    private int mMissedPong = 0;

    private WebSocketClient.Listener mWebSocketCommandsConnectionListener = new WebSocketClient.Listener() {
        @Override
        public void onConnect() {
            OCastLog.d(TAG, "Client is now connected to websockets commands server");
            handleConnected();
        }

        @Override
        public void onMessage(String message) {
            handleMessage(message);
        }

        @Override
        public void onMessage(byte[] data) {
            try {
                // Binary frames are decoded as UTF-8 and go through the same text path; if
                // decoding throws, the frame is dropped after printing the stack trace.
                onMessage(new String(data, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnect(int code, String reason) {
            OCastLog.d(TAG, "Client has been disconnected from websockets commands server");
            isWSCmdsConnecting = false;
            // A close code of 0 only clears the connecting flag; any other code goes through
            // handleDisconnected, which cancels both timers.
            if (code != 0) {
                handleDisconnected();
            }
        }

        @Override
        public void onPongReceived(String pong) {
            handlePong(pong);
        }
    };

    private WebSocketClient.Listener mWebSocketEventsConnectionListener = new WebSocketClient.Listener() {
        @Override
        public void onConnect() {
            OCastLog.d(TAG, "Client is now connected to websockets events server");
            handleConnected();
        }

        @Override
        public void onMessage(String message) {
            handleMessage(message);
        }

        @Override
        public void onMessage(byte[] data) {
            try {
                onMessage(new String(data, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnect(int code, String reason) {
            OCastLog.d(TAG, "Client has been disconnected from websockets events server");
            isWSEventsConnecting = false;
            // Same rule as the commands socket: only a non-zero close code reaches
            // handleDisconnected.
            if (code != 0) {
                handleDisconnected();
            }
        }

        @Override
        public void onPongReceived(String pong) {
            handlePong(pong);
        }
    };

    private WebSocketClientFactory mWebSocketClientFactory;

    public CastDeviceController(Context context, CastDevice device,
                                CastCallbacks callbacks, WebSocketClientFactory webSocketClientFactory) {
        OCastLog.d(TAG, "Creating cast controller with device @ "
                + device.getIpAddress());
        mContext = context;
        mCastDevice = device;
        mCallbacks = callbacks;
        mWebSocketClientFactory = webSocketClientFactory;
        mPingPongTimer = new Timer("pingpong");
        // Built once and never scheduled directly; handleConnected wraps it in a fresh TimerTask
        // for each new timer, because a TimerTask instance can be scheduled only once. Trace:
        // after a pong the count is 0, three ticks without a pong raise it to 3, and the fourth
        // tick, about 15 seconds after the first unanswered ping, disconnects with cause 2.
        mPingPongTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (mMissedPong >= 3) {
                        OCastLog.e(TAG, "Ping-pong timer failed: too much failure");
                        disconnectOnError(Error.PING_PONG);
                    } else {
                        // If disconnectSocket has already cleared the commands client, this call
                        // throws and the catch below cancels the ping timer.
                        mWebSocketCommandsClient.sendPing();
                        mMissedPong++;
                    }
                } catch (Exception e) {
                    // Stop pinging on any failure
                    mPingPongTimer.cancel();
                }
            }
        };
        mDialAppStatusTimer = new Timer("dialappstatus");
    }

    /**
     * Starts both sockets without waiting; the outcome arrives later through CastCallbacks,
     * onConnected once both are up or onConnectionFailed if one side drops first.
     */
    public void connect() {
        OCastLog.d(TAG, "Initializing websockets connections...");
        connectCommandsWebSockets();
        connectEventsWebSockets();
    }

    private void connectCommandsWebSockets() {
        mWebSocketCommandsClient = mWebSocketClientFactory.getInstance(
                mCastDevice.getIpAddress().getHostAddress(), WS_COMMANDS_PATH,
                mWebSocketCommandsConnectionListener);

        OCastLog.d(TAG, "Connecting to websockets commands server : " + mWebSocketCommandsClient.getUrl());

        isWSCmdsConnecting = true;
        mWebSocketCommandsClient.connect();
    }

    private void connectEventsWebSockets() {
        mWebSocketEventsClient = mWebSocketClientFactory.getInstance(
                mCastDevice.getIpAddress().getHostAddress(), WS_EVENTS_PATH,
                mWebSocketEventsConnectionListener);

        OCastLog.d(TAG, "Connecting to websockets events server : " + mWebSocketEventsClient.getUrl());

        isWSEventsConnecting = true;
        mWebSocketEventsClient.connect();
    }

    /**
     * True only when both clients exist and report connected; the DialRestClient poll checks this
     * before each request.
     */
    public boolean isConnected() {
        return mWebSocketCommandsClient != null
                && mWebSocketCommandsClient.isConnected()
                && mWebSocketEventsClient != null
                && mWebSocketEventsClient.isConnected();
    }

    /**
     * Uses the wall clock in milliseconds as the message sequence, so two calls within the same
     * millisecond return the same value.
     */
    public long getSequence() {
        return System.currentTimeMillis();
    }

    /**
     * The send outcome is decided synchronously: status 0 when the commands client exists and send
     * returns true, otherwise 2100, which includes calls before connect or after disconnect. The
     * returned PendingResult only replays that stored status.
     */
    public PendingResult<Status> sendMessage(final String message) {

        final Status result;

        if (mWebSocketCommandsClient != null && mWebSocketCommandsClient.send(message)) {
            result = new Status(0);
        } else {
            result = new Status(2100);
        }

        return new PendingResult<Status>() {
            @Override
            public Status await() {
                return result;
            }

            @Override
            public Status await(long time, TimeUnit units) {
                // The timeout is ignored because the status is already known.
                return await();
            }

            @Override
            public void setResultCallback(ResultCallback<Status> callback, long time, TimeUnit units) {
                // Runs the callback at once on the calling thread; time and units are unused,
                // which is why the one-argument overload can pass null.
                callback.onResult(result);
            }

            @Override
            public void setResultCallback(ResultCallback<Status> callback) {
                setResultCallback(callback, 0, null);
            }
        };
    }

    /**
     * Sends message to the namespace channel of the running app.
     */
    public PendingResult<Status> sendMessage(String namespace, String message) {
        // Wraps the payload with a sequence number, the target namespace and the UID that Utils
        // returns for this context before sending it on the commands socket.
        return sendMessage(OrampCommandsBuilder.buildCaviumMessage(getSequence(), message,
                namespace, Utils.getUID(mContext)));
    }

    /**
     * Shared by user and error disconnects; each caller reports its own suspension cause
     * afterwards.
     */
    private void disconnectSocket() {

        mPingPongTimer.cancel();
        mDialAppStatusTimer.cancel();

        // Any client, connected or still connecting, gets closed and cleared.
        if (mWebSocketCommandsClient != null) {
            isWSCmdsConnecting = false;
            mWebSocketCommandsClient.disconnect();
            mWebSocketCommandsClient = null;
        }

        if (mWebSocketEventsClient != null) {
            isWSEventsConnecting = false;
            mWebSocketEventsClient.disconnect();
            mWebSocketEventsClient = null;
        }
    }

    public void disconnect() {
        disconnectSocket();
        // Cause 1 marks a disconnect requested through this method; the error paths report cause
        // 2.
        mCallbacks.onConnectionSuspended(1);
    }

    private void disconnectOnError(Error error) {
        disconnectSocket();
        mCallbacks.onConnectionSuspended(2);
    }

    private void handleConnected() {
        // Called by whichever socket connects; the first arrival normally finds the other socket
        // not yet connected but still connecting, so neither branch runs and it waits for the
        // second.
        if (mWebSocketCommandsClient.isConnected() && mWebSocketEventsClient.isConnected()) {
            mCallbacks.onConnected();
            isReady = true;
            // The old timer is replaced and the missed count reset so nothing from an earlier
            // session carries over; the first ping goes out at once, then every 5000 ms.
            mPingPongTimer.cancel();
            mPingPongTimer = new Timer("pingpong");
            mMissedPong = 0;
            mPingPongTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    mPingPongTask.run();
                }
            }, 0, 5000);
        } else if ((mWebSocketCommandsClient.isConnected() && !isWSEventsConnecting)
                || (mWebSocketEventsClient.isConnected() && !isWSCmdsConnecting)) {
            // One socket is up but the other has stopped connecting, meaning its onDisconnect
            // already cleared the flag, so the session cannot complete and ConnectionResult 7 is
            // reported.
            mCallbacks.onConnectionFailed(new ConnectionResult(7, null));
        }
    }

    private void handleDisconnected() {
        mPingPongTimer.cancel();
        mDialAppStatusTimer.cancel();
        if (isReady) {
            isReady = false;
            mCallbacks.onConnectionSuspended(2);
        }
    }

    private void handlePong(String message) {
        // Any pong resets the count; its content is not checked.
        mMissedPong = 0;
    }

    public void addMessageReceivedCallback(String namespace, Cast.MessageReceivedCallback callback) {
        OCastLog.i(TAG, "new registered callback for " + namespace);
        messageReceivedCallback.put(namespace, callback);
    }

    public void removeMessageReceivedCallback(String namespace) {
        OCastLog.i(TAG, "unregistering callback for " + namespace);
        messageReceivedCallback.remove(namespace);
    }

    public String getApplicationStatus() {
        return mApplicationStatus;
    }

    public void setDeviceVolume(double volume) {
        // Returns without waiting; mVolume changes only when the device later reports a value
        // through handleCaviumCommand or handleOrampMessage.
        sendMessage(mNamespace, OrampCommandsBuilder.buildVolumeMessage(volume));
    }

    public double getDeviceVolume() {
        return mVolume;
    }

    private void handleVolume(double volume) {
        // Exact comparison, so the callback fires only on a real change and repeated reports of
        // the same value stay silent.
        if (volume != mVolume) {
            OCastLog.d(TAG, "new volume " + volume);
            mVolume = volume;
            mCallbacks.onVolumeChanged();
        }
    }

    public void setDeviceMute(boolean mute) {
        // The mute command is built by CaviumCommandsBuilder and wrapped like every other
        // namespace message; isMuted changes only when the device replies.
        String msg = CaviumCommandsBuilder.buildMute(getSequence(), mute);
        sendMessage(mNamespace, msg);
    }

    public boolean getDeviceMuteState() {
        return isMuted;
    }

    private void handleMute(boolean isDeviceMuted) {
        if (isDeviceMuted != isMuted) {
            OCastLog.d(TAG, "new mute state: " + (isDeviceMuted ? "muted" : "not muted"));
            isMuted = isDeviceMuted;
            mCallbacks.onMuteChanged();
        }
    }

    public void requestStatus() {
        sendMessage(mNamespace, OrampCommandsBuilder.buildInfoMessage());
    }

    /**
     * Each call restarts polling: the old timer is cancelled and a new one runs its first check
     * after 5000 ms, then every 5000 ms.
     */
    public void setApplicationMetadata(ApplicationMetadata applicationMetadata) {
        this.applicationMetadata = applicationMetadata;
        mDialAppStatusTimer.cancel();
        mDialAppStatusTimer = new Timer();
        mDialAppStatusTimer.scheduleAtFixedRate(new DialStatusTimerTask(), 5000, 5000);
        mCallbacks.onApplicationMetadataChanged(applicationMetadata);
    }

    public ApplicationMetadata getApplicationMetadata() {
        return applicationMetadata;
    }

    /**
     * Only messages with a "class" field are processed: "comms" events deliver app messages,
     * "player" commands and events deliver device state, and everything else is ignored. Any
     * JSONException, including a missing required key such as "status" or "message", is printed
     * and the message dropped.
     */
    private void handleMessage(String message) {

        JSONObject json;
        try {
            json = new JSONObject(message);
            if (json.has("class")) {
                String cl = json.getString("class");
                JSONObject payload = json.optJSONObject("params");
                // A missing params object becomes an empty one, so opt lookups return defaults
                // while get lookups throw into the catch below.
                if (payload == null) {
                    payload = new JSONObject();
                }
                switch (cl) {
                    case "comms":
                        if (!json.has("command") && json.has("event")) {
                            String event = json.getString("event");
                            switch (event) {
                                case "sendMessageToApp":
                                    handleSendMessageToApp(payload.getString("message"));
                                    break;
                            }
                        }
                        break;
                    case "player":
                        if (json.has("command")) {
                            String command = json.getString("command");
                            // Any status other than "ok" marks the command as failed, and
                            // handleCaviumCommand then ignores its data.
                            boolean success = json.getString("status").equals("ok");
                            if (json.has("reply")) {
                                // A "reply" object, when present, replaces params as the data
                                // passed on.
                                payload = json.getJSONObject("reply");
                            }
                            handleCaviumCommand(command, payload, success);
                        } else if (json.has("event")) {
                            String event = json.getString("event");
                            switch (event) {
                                case "status":
                                    handleStatus(payload);
                                    break;
                            }
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // do nothing if response is not known
    }

    /**
     * Player replies give volume as a percentage. Example: a getVolume reply
     * {"volume":75,"mute":1} yields 0.75 and muted; setVolume reads an int and divides by 100.0,
     * so 75 becomes 0.75 rather than integer 0.
     */
    private void handleCaviumCommand(String command, JSONObject data, boolean success) throws JSONException {
        switch (command) {
            case "getVolume":
                if (success) {
                    handleVolume(data.getDouble("volume") / 100);
                    handleMute(data.getInt("mute") == 1);
                }
                break;

            case "setVolume":
                if (success) {
                    handleVolume(data.getInt("volume") / 100.0);
                }
                break;
            case "mute":
                if (success) {
                    handleMute(data.getInt("mute") == 1);
                }
                break;
        }
    }

    /**
     * Strings starting with "{" carry namespaced JSON data; anything else is read as a plain
     * app-state word.
     */
    private void handleSendMessageToApp(String message) throws JSONException {

        OCastLog.d(TAG, "sendMessageToApp: " + message);

        if (message.startsWith("{")) {
            JSONObject json = new JSONObject(message);
            String namespace = json.optString("namespace");
            json.optString("sender_id");
            JSONObject data = json.getJSONObject("data");

            if (data == null) {
                return;
            }

            // Default-namespace data updates volume and mute here and then also reaches any
            // callback registered for that namespace, so both can run for one message.
            if (DEFAULT_NAMESPACE.equals(namespace)) {
                handleOrampMessage(data);
            }

            if (messageReceivedCallback.containsKey(namespace)) {
                // The callback receives the data object serialized back to a string.
                messageReceivedCallback.get(namespace).onMessageReceived(mCastDevice, namespace,
                        data.toString());
            }
        } else {
            switch (message) {
                case "connected":
                    mApplicationStatus = "connected";
                    mCallbacks.onApplicationStatusChanged();
                    break;

                case "disconnected":
                    mApplicationStatus = "disconnected";
                    // Reports the application as gone with code 13; the websocket sessions stay
                    // open.
                    mCallbacks.onApplicationDisconnected(13);
                    break;
                default:
                    OCastLog.w(TAG, "unhandled app event " + message);
            }
        }
    }

    /**
     * Only RESPONSE and STATUS types are read, and volume here is used as given rather than
     * divided by 100: {"status":{"volume":0.5,"muted":false}} sets 0.5 and unmuted.
     */
    private void handleOrampMessage(JSONObject data) throws JSONException {

        OCastLog.d(TAG, "Oramp Message : " + data);

        String type = data.optString("type");

        switch (type) {
            case "RESPONSE":
            case "STATUS":
                JSONObject status = data.optJSONObject("status");
                if (status != null) {
                    if (status.has("muted")) {
                        handleMute(status.getBoolean("muted"));
                    }
                    if (status.has("volume")) {
                        handleVolume(status.getDouble("volume"));
                    }
                }
                break;
        }

    }

    private void handleStatus(JSONObject status) {
    }

    private void checkDialAppStatus() {
        // check dial rest api status
        if (isConnected() && applicationMetadata != null) {
            DialRestClient.getAppDetails(
                    mContext,
                    mCastDevice,
                    applicationMetadata.getApplicationId(),
                    new DialRestClient.RequestCallback() {
                        @Override
                        public void onResult(int resultCode, String content) {

                            boolean isRunning = false;

                            // A non-zero result code or an XML parse failure leaves isRunning
                            // false and is treated the same as a stopped application.
                            if (resultCode == 0) {
                                try {
                                    ApplicationDetails appDetails = new ApplicationDetails(content);
                                    isRunning = appDetails.isRunning();
                                } catch (SAXException e) {
                                    e.printStackTrace();
                                } catch (ParserConfigurationException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (!isRunning) {
                                // Reports code 2005 and stops polling; polling resumes only when
                                // setApplicationMetadata is called again.
                                mCallbacks.onApplicationDisconnected(2005);
                                mDialAppStatusTimer.cancel();
                            }
                        }
                    });
        }
    }

    /**
     * Scheduled by setApplicationMetadata; each tick runs one status check on the timer's own
     * thread.
     */
    private class DialStatusTimerTask extends TimerTask {

        @Override
        public void run() {
            try {
                checkDialAppStatus();
            } catch (Exception e) {
                // Stop polling on any failure
                mDialAppStatusTimer.cancel();
            }
        }
    }
}
