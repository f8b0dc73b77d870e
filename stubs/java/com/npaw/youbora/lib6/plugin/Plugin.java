// Stand-in for the Youbora (NPAW) analytics library (not served by any registry): keeps the session state and logs the events, sends nothing.
package com.npaw.youbora.lib6.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.npaw.youbora.lib6.adapter.PlayerAdapter;

public class Plugin {

    private static final String TAG = "Youbora";

    private Options options;
    @Nullable private Activity activity;
    @Nullable private PlayerAdapter<?> adapter;
    private boolean viewStarted;

    public Plugin(Options options, Context context) {
        this.options = options;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public Options getOptions() {
        return options;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    public void setActivity(@Nullable Activity activity) {
        this.activity = activity;
    }

    public void setAdapter(@Nullable PlayerAdapter<?> adapter) {
        removeAdapter();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setPlugin(this);
        }
    }

    public void removeAdapter() {
        if (adapter != null) {
            adapter.setPlugin(null);
            adapter = null;
        }
    }

    /** Opens the view (session) of the current content. */
    public void fireInit() {
        if (!viewStarted) {
            viewStarted = true;
            log("init " + options.getContentTitle());
        }
    }

    /** Closes the view opened by {@link #fireInit}. */
    public void fireStop() {
        if (viewStarted) {
            viewStarted = false;
            log("stop " + options.getContentTitle());
        }
    }

    /** Called by the adapter when the player fails. */
    public void onAdapterError(@Nullable String message, @Nullable String code) {
        log("error " + code + " " + message);
    }

    private void log(String event) {
        if (options.isEnabled()) {
            Log.d(TAG, event);
        }
    }
}
