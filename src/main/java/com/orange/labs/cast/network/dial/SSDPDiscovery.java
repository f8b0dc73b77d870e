/*
 * Discovers devices over SSDP by multicasting M-SEARCH requests and reading the replies on the
 * same UDP socket. scan runs one search on a single background thread with a socket of its own.
 * startActiveScan repeats searches on a Timer over the socket held in mSocket, and stopActiveScan
 * closes that socket and cancels both timers. Each search sends the request and schedules one
 * resend 500 ms later unless a reply arrives first. It then reads replies until its timeout
 * elapses and passes matching ones to the callback. All paths share mSocket and mDuplicationTimer,
 * so a new active scan first stops the previous one.
 */
package com.orange.labs.cast.network.dial;

import android.text.TextUtils;

import com.orange.labs.cast.common.OCastLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SSDPDiscovery implements DiscoveryExecutor<SSDPMessage> {
    private static final String TAG = SSDPDiscovery.class.getSimpleName();

    public static final int READ_BUFFER_SIZE = 4096;
    public static final int DEFAULT_SCAN_INTERVAL_MS = 5000;

    // time we listen for responses (ms)
    private static final int DISCOVERY_TIMEOUT = 3000;
    private final static int BROADCAST_READ_TIMEOUT = 1000;
    // delay to send the second search packet
    private static final long DUPLICATION_DELAY = 500;
    private final static boolean DUPLICATE_SEARCH = true;

    private InetAddress mBroadcastAddress;
    private DatagramSocket mSocket;
    private Timer mBroadcastTimer;
    private Timer mDuplicationTimer;
    private ExecutorService mMulticastSender = Executors.newSingleThreadExecutor();

    public SSDPDiscovery() {
        try {
            // Standard SSDP multicast group; requests go to it on the SSDP port 1900.
            mBroadcastAddress = InetAddress.getByName("239.255.255.250");
        } catch (UnknownHostException unexpected) {
        }
    }

    protected DatagramSocket createSocket() throws SocketException {
        DatagramSocket socket = new DatagramSocket();
        socket.setReuseAddress(true);
        // Makes each receive give up after 1000 ms with an InterruptedIOException, so the receive
        // loop can check elapsed time even when no reply comes.
        socket.setSoTimeout(BROADCAST_READ_TIMEOUT);
        return socket;
    }

    @Override
    public void scan(final String searchTarget, final int timeout, final DiscoveryCallback<SSDPMessage> callback) {
        try {
            final DatagramSocket socket = createSocket();
            mMulticastSender.submit(new Runnable() {
                @Override
                public void run() {
                    // Assigned on the executor thread because sendSearchRequest reads mSocket; the
                    // single-thread executor runs queued scans one after another, each closing its
                    // own socket afterwards.
                    mSocket = socket;
                    sendSearchRequest(searchTarget, timeout, callback);
                    socket.close();
                }
            });
        } catch (SocketException e) {
            OCastLog.d(TAG, "could not create Socket");
        }
    }

    @Override
    public void startActiveScan(final String searchTarget, final int timeout,
                                int scanInterval, final DiscoveryCallback<SSDPMessage> callback) {
        // The interval is the Timer period in milliseconds; 1 or less is rejected.
        if(scanInterval <= 1) {
            throw new IllegalArgumentException("scanPeriod must be > 1s");
        }
        OCastLog.i(TAG, "Starting active scan...");
        // Closes any earlier socket and cancels its timers before mSocket and mBroadcastTimer are
        // replaced.
        stopActiveScan();
        try {
            mSocket = createSocket();
            mBroadcastTimer = new Timer();
            // Fixed-delay schedule: first search at once, then every scanInterval ms; with the
            // defaults a 3000 ms listen ends before the next search at 5000 ms.
            mBroadcastTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendSearchRequest(searchTarget, timeout, callback);
                }
            }, 0, scanInterval);
        } catch (SocketException e) {
            OCastLog.d(TAG, "could not create Socket");
        }
    }

    @Override
    public void startActiveScan(String searchTarget, DiscoveryCallback<SSDPMessage> callback) {
        startActiveScan(searchTarget, DISCOVERY_TIMEOUT, DEFAULT_SCAN_INTERVAL_MS, callback);
    }

    @Override
    public void stopActiveScan() {
        OCastLog.i(TAG, "Stopping discovery...");
        if (mSocket != null) {
            mSocket.close();
        }
        if (mBroadcastTimer != null) {
            mBroadcastTimer.cancel();
        }
        // Read into a local once, because the receive loop can set the field to null between the
        // check and the cancel.
        Timer duplicationTimer = mDuplicationTimer;
        if (duplicationTimer != null) {
            duplicationTimer.cancel();
        }
    }

    private void sendSearchRequest(String searchTarget, int timeout,
                                   final DiscoveryCallback<SSDPMessage> callback) {
        byte[] data = new byte[READ_BUFFER_SIZE];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        boolean hasResult = false;
        long startTimeMillis = System.currentTimeMillis();
        byte[] requestData = SSDPMessage.createMSearchMessage(searchTarget).toString().getBytes();
        final DatagramPacket sendPacket = new DatagramPacket(requestData, requestData.length, mBroadcastAddress, 1900);
        try {
            mSocket.send(sendPacket);
            if (DUPLICATE_SEARCH) {
                // Cancels a resend still pending from an earlier search, so at most one duplicate
                // is queued.
                Timer previousTimer = mDuplicationTimer;
                if (previousTimer != null) {
                    previousTimer.cancel();
                }
                mDuplicationTimer = new Timer();
                mDuplicationTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            mSocket.send(sendPacket);
                            OCastLog.d(TAG, "duplicated search sent");
                        } catch (IOException e) {
                            OCastLog.d(TAG, "could not duplicate search request", e);
                        }
                    }
                }, DUPLICATION_DELAY);
            }
            // Reported after the first send, before any reply is read.
            callback.onLocationSent();
            // Wall-clock bound; since receive can block up to 1000 ms, the loop may run up to
            // about a second past the timeout.
            while (System.currentTimeMillis() - startTimeMillis < timeout) {
                try {
                    mSocket.receive(packet);
                    // if the second search packet is not sent (packets were received), cancel the timer
                    // to avoid sending it
                    if (DUPLICATE_SEARCH && mDuplicationTimer != null) {
                        mDuplicationTimer.cancel();
                        mDuplicationTimer = null;
                    }

                    // Only the received length is decoded; replies longer than 4096 bytes are cut
                    // off at the buffer size.
                    String responseString = new String(packet.getData(), 0, packet.getLength());
                    OCastLog.d(TAG, "Received UDP packet : " + responseString.replace("\r", ""));                    SSDPMessage response = validateData(responseString);
                    // A reply is delivered only if its ST header equals both searchTarget and the
                    // fixed value required in validateData.
                    if (response != null && searchTarget.equals(response.getHeader("ST"))) {
                        callback.onLocationReceived(response);
                        hasResult = true;
                    }
                } catch (InterruptedIOException e) {
                    // timeout
                }
            }

            if (!hasResult) {
                callback.onTimeout();
            }
        } catch (IOException e) {
            OCastLog.e(TAG, "Exception sending request packet", e);
            // When stopActiveScan has closed the socket, the blocked receive fails, and no error
            // is reported for that deliberate stop.
            if (!mSocket.isClosed()) {
                callback.onError();
            }
        }
    }

    /**
     * Returns the parsed message only if its ST has the one accepted value and both LOCATION and
     * USN are non-empty; parse failures and anything else give null.
     */
    private SSDPMessage validateData(String data) {
        try {
            SSDPMessage message = SSDPMessage.fromText(data);
            if (message != null) {
                if ("urn:vucast-cavium-org:service:vucast:1".equals(message.getHeader("ST"))) {
                    OCastLog.d(TAG, "found a device");
                    if (TextUtils.isEmpty(message.getHeader("LOCATION"))) {
                        OCastLog.d(TAG, "no device description URL provided");
                    } else if (!TextUtils.isEmpty(message.getHeader("USN"))) {
                        return message;
                    }
                } else {
                    OCastLog.d(TAG, "Skipping response from:" + message.getHeader("ST"));
                }
            }
        } catch (Exception e) {
            OCastLog.e(TAG, "Error while handling response packet", e);
        }
        return null;
    }
}
