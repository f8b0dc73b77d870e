/*
 * Publishes the devices reported by the discovery client as Android media routes. The client
 * reports each device added or removed through the callback. An added device becomes a CastDevice,
 * is wrapped in a route descriptor and is stored in mRoutes under its UUID. Every change rebuilds
 * one provider descriptor from the whole map and applies it on the main thread. The media router's
 * discovery requests start the client, make it scan, or stop it.
 */
package com.orange.labs.cast;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;

import com.orange.labs.cast.network.dial.DeviceDescription;
import com.orange.labs.cast.network.dial.DiscoveryClient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrangeMediaRouteProvider extends MediaRouteProvider {
    private static final String TAG = OrangeMediaRouteProvider.class.getSimpleName();
    /**
     * Category carried by the control filter of every route here, so a route selector built with
     * this category matches these routes.
     */
    public static final String CATEGORY_ORANGE_ROUTE = "com.orange.labs.cast.CATEGORY_CAST";

    private Handler mHandler;

    /**
     * Current routes keyed by device UUID; a device reported again with the same UUID replaces its
     * earlier entry.
     */
    private Map<String, MediaRouteDescriptor> mRoutes = new HashMap<>();
    private DiscoveryClient mDiscoveryClient;

    private DiscoveryClient.DiscoveryClientCallback callback = new DiscoveryClient.DiscoveryClientCallback() {

        @Override
        public void onDeviceAdded(DeviceDescription deviceDescription) {
            // A device whose host cannot be resolved yields null and is never published.
            CastDevice castDevice = castDeviceFromDeviceDescription(deviceDescription);
            if (castDevice == null) return;

            Bundle extras = new Bundle();
            // Device details are copied into the route extras, so they travel with the route
            // descriptor.
            castDevice.putInBundle(extras);

            // android.resource URI naming a drawable of this package by its numeric resource id.
            Uri iconUri = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE).
                    authority(getContext().getPackageName()).
                    path(Integer.toString(R.drawable.playto_noconnected)).build();

            MediaRouteDescriptor routeDescriptor = new MediaRouteDescriptor.Builder(
                    castDevice.getDeviceId(), castDevice.getFriendlyName())
                    .setDescription(deviceDescription.getModelName())
                    .setIconUri(iconUri)
                    .addControlFilters(mIntentFilterList)
                    .setExtras(extras)
                    .build();

            mRoutes.put(deviceDescription.getUuid(), routeDescriptor);
            publishRoutes();
        }

        @Override
        public void onDeviceRemoved(DeviceDescription deviceDescription) {
            // Removing a UUID that is not in the map changes nothing, yet the routes are still
            // republished.
            mRoutes.remove(deviceDescription.getUuid());

            publishRoutes();

        }
    };

    /**
     * Shared by every route descriptor; the constructor fills it with the single category filter.
     */
    private List<IntentFilter> mIntentFilterList = new ArrayList<IntentFilter>();

    public OrangeMediaRouteProvider(Context context) {
        super(context);
        mDiscoveryClient = new DiscoveryClient(callback);
        mHandler = new Handler(Looper.getMainLooper());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addCategory(CATEGORY_ORANGE_ROUTE);
        mIntentFilterList.add(intentFilter);
    }

    private CastDevice castDeviceFromDeviceDescription(DeviceDescription deviceDesc) {
        String hostApp = deviceDesc.getDialApplURL().replace("http://", "").replace("apps", "").replaceAll("/", "");
        String[] hostSplit = hostApp.split(":");
        String host = hostSplit[0];
        int port = Integer.parseInt(hostSplit[1]);

        CastDevice castDevice = null;
        try {
            castDevice = new CastDevice(deviceDesc.getUuid(), deviceDesc.getManufacturer(), deviceDesc.getFriendlyName(), null,
                    InetAddress.getByName(host), deviceDesc.getModelName(), port);
        } catch (UnknownHostException e) {
            // The failure is only logged; the method returns null so the caller skips the device.
            Log.w(TAG, "Cannot resolve host " + host, e);
        }

        return castDevice;
    }


    private void publishRoutes() {
        // Built from the full map each time, so a route removed from mRoutes also disappears from
        // the router.
        final MediaRouteProviderDescriptor.Builder providerDescriptorBuilder = new MediaRouteProviderDescriptor.Builder();
        for (MediaRouteDescriptor mediaRouteDescriptor: mRoutes.values())
            providerDescriptorBuilder.addRoute(mediaRouteDescriptor);

        // Built before posting, so the posted task applies a fixed snapshot rather than reading
        // the map when it runs.
        final MediaRouteProviderDescriptor providerDescriptor = providerDescriptorBuilder.build();

        // setDescriptor is applied on the main looper, whatever thread the discovery callback ran
        // on.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setDescriptor(providerDescriptor);
            }
        });
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        // Defers to the base implementation; no controller specific to these routes is created.
        return super.onCreateRouteController(routeId);
    }

    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
        if (request != null) {
            Log.d(TAG, "onDiscoveryRequest " + request.toString());
            // An active scan request starts discovery; a passive request only calls scan.
            if (request.isActiveScan()) mDiscoveryClient.startDiscovery();
            else mDiscoveryClient.scan();
        } else {
            Log.d(TAG, "onDiscoveryRequest no discovery required");
            // A null request means no route discovery is wanted, so the client stops.
            mDiscoveryClient.stopDiscovery();
        }
    }
}
