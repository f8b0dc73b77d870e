package com.orange.labs.cast.common.oms;

import android.app.PendingIntent;

/**
 * Outcome of a connection attempt of an OrangeApiClient: a status code (0 for success) and an
 * optional resolution.
 */
public class ConnectionResult {

    private final int mStatusCode;
    private final PendingIntent mResolution;

    public ConnectionResult(int statusCode, PendingIntent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + mStatusCode + ", resolution=" + mResolution + "}";
    }
}
