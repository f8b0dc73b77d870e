/*
 * Wraps android.util.Log behind one static switch. Every level and overload forwards to the
 * matching Log call only when setVerboseLoggingEnabled(true) has been called, so with the default
 * all messages are dropped, errors included.
 */
package com.orange.labs.cast.common;

import android.util.Log;

public final class OCastLog {

    /**
     * Read by every method; it starts false, so nothing is logged until a caller turns it on.
     */
    private static boolean mVerboseLoggingEnabled = false;

    public static void v(String tag, String msg) {
        if (mVerboseLoggingEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable e) {
        if (mVerboseLoggingEnabled) {
            Log.v(tag, msg, e);
        }
    }

    public static void d(String tag, String msg) {
        if (mVerboseLoggingEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable e) {
        if (mVerboseLoggingEnabled) {
            Log.d(tag, msg, e);
        }
    }

    public static void i(String tag, String msg) {
        if (mVerboseLoggingEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable e) {
        if (mVerboseLoggingEnabled) {
            Log.i(tag, msg, e);
        }
    }

    public static void w(String tag, String msg) {
        if (mVerboseLoggingEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable e) {
        if (mVerboseLoggingEnabled) {
            Log.w(tag, msg, e);
        }
    }

    public static void e(String tag, String msg) {
        if (mVerboseLoggingEnabled) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (mVerboseLoggingEnabled) {
            Log.e(tag, msg, e);
        }
    }

    /**
     * Applies to every later call at all levels at once, with no per-tag or per-level control.
     */
    public static void setVerboseLoggingEnabled(boolean enable) {
        mVerboseLoggingEnabled = enable;
    }
}
