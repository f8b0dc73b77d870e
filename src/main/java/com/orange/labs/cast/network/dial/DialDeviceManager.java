/*
 * Each SSDP reply passed to onLocationReceived is reduced to a UUID and a location, and a
 * description fetch starts unless that UUID is already stored at the same location or that
 * location is already being fetched. The fetch completes asynchronously; on success its callback
 * stores the description and reports onDeviceAdded. refreshDeviceStatus later fetches every stored
 * location again and drops the devices whose fetch fails. mDevices is a concurrent map read from
 * any thread, while mPendingLocations is a plain set touched only under its own lock, which also
 * covers the check-then-add against mDevices.
 */
package com.orange.labs.cast.network.dial;

import android.net.Uri;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.orange.labs.cast.common.OCastLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns SSDP replies into DIAL devices: for each new device it reads the description at the
 * reply's LOCATION and reports the device to the DiscoveryClientCallback. Devices are keyed by
 * the UUID of the reply's USN.
 */
public class DialDeviceManager implements DiscoveryExecutor.DiscoveryCallback<SSDPMessage> {
    private static final String TAG = DialDeviceManager.class.getSimpleName();

    private final DiscoveryClient.DiscoveryClientCallback mCallback;
    /**
     * UUID to its last successfully read description; a device seen at a new location is replaced
     * here only once the new fetch succeeds.
     */
    private final Map<String, DeviceDescription> mDevices = new ConcurrentHashMap<>();
    /**
     * Locations with a fetch in flight, so repeated replies from one device during a search start
     * a single request; guarded by synchronizing on this set.
     */
    private final Set<String> mPendingLocations = new HashSet<>();

    private interface DescriptionCallback {
        /**
         * @param description the description read, or null when it could not be read
         */
        void onDescription(DeviceDescription description);
    }

    public DialDeviceManager(DiscoveryClient.DiscoveryClientCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onLocationSent() {
        OCastLog.d(TAG, "search request sent");
    }

    @Override
    public void onLocationReceived(SSDPMessage message) {
        final String uuid = getUuidFromUsn(message.getHeader("USN"));
        final String location = message.getHeader("LOCATION");
        // The known-device check and the pending add share one lock, so two replies for the same
        // location cannot both start a fetch.
        synchronized (mPendingLocations) {
            DeviceDescription known = mDevices.get(uuid);
            // Example: a second reply with USN uuid:abc::urn:dial-multiscreen-org:service:dial:1
            // at the same LOCATION stops here, while uuid abc at a new LOCATION goes on to fetch.
            if (known != null && location.equals(known.getLocation())) {
                return;
            }
            if (!mPendingLocations.add(location)) {
                return;
            }
        }
        fetchDeviceDescription(location, new DescriptionCallback() {
            @Override
            public void onDescription(DeviceDescription description) {
                // Storing and releasing under the same lock means a reply arriving afterwards sees
                // the device as known instead of fetching it again.
                synchronized (mPendingLocations) {
                    if (description != null) {
                        mDevices.put(uuid, description);
                    }
                    // Released on failure too, so a later reply for this location can try again.
                    mPendingLocations.remove(location);
                }
                // The listener is called after the lock is released, so it never runs while other
                // replies wait on it.
                if (description != null) {
                    mCallback.onDeviceAdded(description);
                }
            }
        });
    }

    @Override
    public void onTimeout() {
        OCastLog.d(TAG, "no device answered the search request");
    }

    @Override
    public void onError() {
        OCastLog.e(TAG, "search request failed");
    }

    /**
     * Reads the description of every known device again and reports the devices that no longer
     * answer as removed.
     */
    public void refreshDeviceStatus() {
        // The concurrent map's iterator is weakly consistent, so devices added or removed during
        // the loop do not make it throw.
        for (final Map.Entry<String, DeviceDescription> entry : mDevices.entrySet()) {
            fetchDeviceDescription(entry.getValue().getLocation(), new DescriptionCallback() {
                @Override
                public void onDescription(DeviceDescription description) {
                    // The two-argument remove succeeds only while the key still maps to this same
                    // description, so a device re-added with a new description meanwhile is kept
                    // and onDeviceRemoved fires at most once per entry.
                    if (description == null && mDevices.remove(entry.getKey(), entry.getValue())) {
                        mCallback.onDeviceRemoved(entry.getValue());
                    }
                }
            });
        }
    }

    public List<DeviceDescription> getDeviceDescriptions() {
        // A copy, so callers can hold or change the list without touching the map.
        return new ArrayList<>(mDevices.values());
    }

    /**
     * "uuid:&lt;uuid&gt;::urn:..." gives &lt;uuid&gt;.
     */
    private static String getUuidFromUsn(String usn) {
        // Example: uuid:1234::urn:schemas-upnp-org:device:basic:1 loses its prefix, indexOf finds
        // :: at 4, and 1234 is returned; a USN without :: is returned whole after the prefix.
        String uuid = usn.startsWith("uuid:") ? usn.substring("uuid:".length()) : usn;
        int end = uuid.indexOf("::");
        return end >= 0 ? uuid.substring(0, end) : uuid;
    }

    /**
     * GETs the description at location. The callback gets null on a network error, an HTTP status
     * other than 200, a missing Application-URL header or a document that cannot be parsed.
     */
    private static void fetchDeviceDescription(final String location, final DescriptionCallback callback) {
        AsyncHttpRequest request = new AsyncHttpRequest(Uri.parse(location), "GET");
        // Timeout in milliseconds, so a silent device fails the fetch after 15 seconds.
        request.setTimeout(15000);
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                DeviceDescription description = null;
                if (e != null) {
                    OCastLog.e(TAG, "could not read device description at " + location, e);
                } else {
                    int responseCode = source.getHeaders().getHeaders().getResponseCode();
                    String applicationUrl = source.getHeaders().getHeaders().get("Application-URL");
                    // A 200 reply without Application-URL is not treated as a DIAL device.
                    if (responseCode != HttpURLConnection.HTTP_OK || applicationUrl == null) {
                        OCastLog.e(TAG, "no DIAL device description at " + location + " (HTTP " + responseCode + ")");
                    } else {
                        try {
                            description = new DeviceDescription(location, applicationUrl, result);
                        } catch (Exception parseError) {
                            OCastLog.e(TAG, "bad device description at " + location, parseError);
                        }
                    }
                }
                // Each completion reaches this call once, whichever branch ran, which is what lets
                // onLocationReceived release its pending location.
                callback.onDescription(description);
            }
        });
    }
}
