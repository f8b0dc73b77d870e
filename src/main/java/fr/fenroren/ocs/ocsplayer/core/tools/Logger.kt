/*
 * Passes calls to android.util.Log unchanged; e also accepts a null throwable.
 */
package fr.fenroren.ocs.ocsplayer.core.tools

import android.util.Log

object Logger {

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}
