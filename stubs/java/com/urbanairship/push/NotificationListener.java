// Stand-in for the Urban Airship SDK: told when the user opens a notification; true means handled.
package com.urbanairship.push;

public interface NotificationListener {
    boolean onNotificationOpened(NotificationInfo notificationInfo);
}
