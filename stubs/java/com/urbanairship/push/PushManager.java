// Stand-in for the Urban Airship SDK: holds the notification listener and opens a delivered message's notification.
package com.urbanairship.push;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.urbanairship.UAirship;
import com.urbanairship.actions.ActionValue;
import com.urbanairship.actions.DeepLinkListener;

import java.util.Map;

public class PushManager {

    private final Application application;
    private final UAirship airship;
    private NotificationListener notificationListener;

    public PushManager(Application application, UAirship airship) {
        this.application = application;
        this.airship = airship;
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    /**
     * A message arrives and the user opens its notification (no push service reaches this machine,
     * so a test or the start command delivers it). The notification listener is told first; unless
     * it handled the open, the app is launched, then the message's actions run: a deep link goes to
     * the deep-link listener (or, if none handles it, to the system as a link), a web page or an
     * external URL is opened by the system.
     */
    public void openNotification(PushMessage message) {
        if (notificationListener != null && notificationListener.onNotificationOpened(new NotificationInfo(message))) {
            return;
        }
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (launch != null) {
            application.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        for (Map.Entry<String, ActionValue> action : message.getActions().entrySet()) {
            String value = action.getValue().getString();
            switch (action.getKey()) {
                case "deep_link_action":
                case "^d":
                    DeepLinkListener listener = airship.getDeepLinkListener();
                    if (listener == null || !listener.onDeepLink(value)) {
                        view(value);
                    }
                    break;
                case "landing_page_action":
                case "^p":
                case "open_external_url_action":
                case "^u":
                    view(value);
                    break;
                default:
                    break;
            }
        }
    }

    private void view(String uri) {
        application.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
