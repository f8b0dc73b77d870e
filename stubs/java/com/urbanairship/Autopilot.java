// Stand-in for the Urban Airship SDK: takes off with the autopilot class named in the manifest.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Autopilot implements UAirship.OnReadyCallback {

    public static final String AUTOPILOT_MANIFEST_KEY = "com.urbanairship.autopilot";

    /**
     * Reads the autopilot class from the application meta-data, builds it and takes off with its
     * options. Without that meta-data nothing takes off.
     */
    public static void automaticTakeOff(Application application) {
        Bundle metaData;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Unable to read the application meta-data", e);
        }
        String className = metaData == null ? null : metaData.getString(AUTOPILOT_MANIFEST_KEY);
        if (className == null) {
            return;
        }
        Autopilot autopilot;
        try {
            autopilot = (Autopilot) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Unable to create the autopilot " + className, e);
        }
        UAirship.takeOff(application, autopilot.createAirshipConfigOptions(application), autopilot);
    }

    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return null;
    }

    @Override
    public void onAirshipReady(UAirship airship) {
    }
}
