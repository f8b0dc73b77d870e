/*
 * vibrate looks up the vibrator service on each call and fires one pulse, 30 ms unless a duration
 * is given, through VibrationEffect from API 26 and the deprecated long overload below it.
 */
package fr.fenroren.ocs.core.commons.helpers

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Short haptic feedback on the device vibrator; does nothing on a device without one.
 */
class VibratorHelper(private val context: Context) {

    fun vibrate(durationMillis: Long = DEFAULT_DURATION_MILLIS) {
        // A missing service or a non-Vibrator result ends the call quietly rather than throwing.
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(durationMillis, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(durationMillis)
        }
    }

    companion object {
        private const val DEFAULT_DURATION_MILLIS = 30L
    }
}
