/*
 * Wraps SharedPreferences to persist two download-wide values: whether downloads are paused and
 * when the current download session started.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.tools

import android.content.SharedPreferences

class SharedPrefsHelper(private val sharedPreferences: SharedPreferences) {

    private val KEY_IS_PAUSED = "key.is.paused"
    private val KEY_DOWNLOAD_SESSION_START_TIME = "key.download.session.start.time"

    fun setIsPaused(isPaused: Boolean) {
        // apply() writes in the background, so this returns before the value reaches disk.
        sharedPreferences.edit().putBoolean(KEY_IS_PAUSED, isPaused).apply()
    }

    fun getIsPaused(): Boolean {
        // Reads false when the flag was never stored.
        return sharedPreferences.getBoolean(KEY_IS_PAUSED, false)
    }

    var downloadSessionStartTime: Long
        get() {
            // Reads -1 when no session start is stored, which is the same value the reset method
            // writes.
            return sharedPreferences.getLong(KEY_DOWNLOAD_SESSION_START_TIME, -1L)
        }
        set(startTime) {
            sharedPreferences.edit().putLong(KEY_DOWNLOAD_SESSION_START_TIME, startTime).apply()
        }

    fun resetDownloadSessionStartTime() {
        sharedPreferences.edit().putLong(KEY_DOWNLOAD_SESSION_START_TIME, -1L).apply()
    }
}
