/*
 * Runs SSDP discovery for one fixed search target and routes every response into a
 * DialDeviceManager. That manager holds the device list and reports additions and removals to the
 * caller's callback. scan() makes a single timed search. startDiscovery() refreshes known devices
 * and then starts active scanning until stopDiscovery().
 */
package com.orange.labs.cast.network.dial;

import com.orange.labs.cast.common.OCastLog;

import java.util.List;

public class DiscoveryClient {
    private static final String TAG = DiscoveryClient.class.getSimpleName();

    private final DialDeviceManager mDialDeviceManager;
    private SSDPDiscovery mSsdpDiscovery;

    /**
     * Set only by startDiscovery and stopDiscovery, so a one-shot scan() leaves it false.
     */
    private boolean mBroadcasting = false;

    public interface DiscoveryClientCallback {
        void onDeviceAdded(DeviceDescription device);

        void onDeviceRemoved(DeviceDescription device);
    }

    public DiscoveryClient(DiscoveryClientCallback callback) {
        mDialDeviceManager = new DialDeviceManager(callback);
        mSsdpDiscovery = new SSDPDiscovery();
    }

    /**
     * Start a single SSDP scan.
     */
    public void scan() {
        mSsdpDiscovery.scan("urn:vucast-cavium-org:service:vucast:1", 5000, mDialDeviceManager);
    }

    public void startDiscovery() {
        // Known devices are refreshed before the active scan starts feeding new responses to the
        // same manager.
        mDialDeviceManager.refreshDeviceStatus();

        mSsdpDiscovery.startActiveScan("urn:vucast-cavium-org:service:vucast:1", mDialDeviceManager);
        mBroadcasting = true;
    }

    public void stopDiscovery() {
        OCastLog.i(TAG, "Stopping discovery...");
        mSsdpDiscovery.stopActiveScan();
        mBroadcasting = false;
    }

    public boolean isBroadcasting() {
        return mBroadcasting;
    }

    public List<DeviceDescription> getDeviceDescriptions() {
        return mDialDeviceManager.getDeviceDescriptions();
    }
}
