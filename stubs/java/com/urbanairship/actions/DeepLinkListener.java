// Stand-in for the Urban Airship SDK: called with a deep link from a message; true means handled.
package com.urbanairship.actions;

public interface DeepLinkListener {
    boolean onDeepLink(String deepLink);
}
