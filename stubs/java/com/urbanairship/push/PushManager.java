// Stand-in for the Urban Airship SDK: holds the notification listener; no push is received.
package com.urbanairship.push;

public class PushManager {

    private NotificationListener notificationListener;

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }
}
