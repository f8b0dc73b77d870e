/*
 * Lazily creates one OrangeMediaRouteProvider on the first call and registers it with the app-wide
 * MediaRouter; later calls do nothing.
 */
package com.orange.labs.cast;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouter;

public class OrangeRouteHelper {

    private static MediaRouteProvider sOrangeProvider;

    public static void addMediaRouteProvider(Context context) {
        if (sOrangeProvider == null) {
            // The application context keeps the static provider from holding on to an activity.
            MediaRouter mediaRouter = MediaRouter.getInstance(context.getApplicationContext());
            sOrangeProvider = new OrangeMediaRouteProvider(context.getApplicationContext());
            mediaRouter.addProvider(sOrangeProvider);
        }
    }
}
