/*
 * Drives a ProgressBar through a time window by recomputing the elapsed percentage and
 * rescheduling itself every refreshRateMillis on a background coroutine scope. start cancels any
 * earlier scope, records the window and updates at once. Each update launches the next one, so the
 * chain runs until stop cancels the scope.
 */
package fr.fenroren.ocs.screens.ui.live

import android.widget.ProgressBar

import fr.fenroren.ocs.core.commons.Logger

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AutoProgressBarManager(
    private val progressBar: ProgressBar,
    private val refreshRateMillis: Long = TimeUnit.MINUTES.toMillis(1),
    private val logger: Logger)
{
    private val LOG_TAG = AutoProgressBarManager::class.java.name

    private var autoProgressScope: CoroutineScope? = null
    private var startTimeStamp: Long = -1
    private var duration: Long = -1

    fun start(startTimeStampMs: Long, endTimeStampMs: Long) {
        stop()
        autoProgressScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
        startTimeStamp = startTimeStampMs
        duration = endTimeStampMs - startTimeStampMs
        updateProgress()
    }

    private fun setNextUpdate() {
        autoProgressScope?.launch {
            delay(refreshRateMillis)
            updateProgress()
        }
    }

    private fun updateProgress() {
        // Multiplying before dividing keeps Long precision: a one-hour window started 900,000 ms
        // ago gives 100 * 900000 / 3600000 = 25. The result is not clamped, and equal start and
        // end timestamps make the division throw.
        val progress = (100 * (Date().time - startTimeStamp) / duration).toInt()
        logger.d(LOG_TAG, "update progress=$progress")
        progressBar.progress = progress

        setNextUpdate()
    }

    fun stop() {
        autoProgressScope?.apply {
            if (isActive) autoProgressScope?.cancel()
        }
    }
}
