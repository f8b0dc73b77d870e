// Stand-in for the Urban Airship SDK: keeps in memory what the app tells it and sends nothing.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.actions.DeepLinkListener;
import com.urbanairship.analytics.Analytics;
import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.channel.NamedUser;
import com.urbanairship.push.PushManager;

/**
 * Keeps one instance in memory per take-off. The library ignores any take-off after the first, but
 * here each call replaces the shared instance, and the ready callback receives the new one.
 */
public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static volatile UAirship sharedAirship;

    private final Application application;
    private final AirshipConfigOptions configOptions;
    private final AirshipChannel channel = new AirshipChannel();
    private final NamedUser namedUser = new NamedUser();
    private final Analytics analytics = new Analytics();
    private final PushManager pushManager;
    private DeepLinkListener deepLinkListener;

    private UAirship(Application application, AirshipConfigOptions configOptions) {
        this.application = application;
        this.configOptions = configOptions;
        this.pushManager = new PushManager(application, this);
    }

    /**
     * Each take-off starts from an empty state, bound to the given application.
     */
    public static synchronized void takeOff(Application application, AirshipConfigOptions options,
                                            OnReadyCallback readyCallback) {
        if (application == null) {
            throw new IllegalArgumentException("Application argument must not be null");
        }
        UAirship airship = new UAirship(application, options);
        sharedAirship = airship;
        if (readyCallback != null) {
            readyCallback.onAirshipReady(airship);
        }
    }

    public static UAirship shared() {
        UAirship airship = sharedAirship;
        if (airship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return airship;
    }

    public AirshipChannel getChannel() {
        return channel;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public void setDeepLinkListener(DeepLinkListener deepLinkListener) {
        this.deepLinkListener = deepLinkListener;
    }

    public DeepLinkListener getDeepLinkListener() {
        return deepLinkListener;
    }
}
