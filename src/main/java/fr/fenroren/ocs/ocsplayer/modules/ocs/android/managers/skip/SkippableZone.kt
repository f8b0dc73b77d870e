package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.skip

import android.content.Context
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.R

/**
 * Each subclass is a data class, so equals and hashCode use only its own constructor fields, never
 * the inherited mode.
 */
sealed class SkippableZone(
    val skipTcIn: Int,
    val skipTcOut: Int,
    var mode: UIMode
) {

    // Mode at construction time, kept even if mode changes later
    val initialMode: UIMode = mode

    abstract fun getButtonText(context: Context): String

    /**
     * uiMode is a separate property from the inherited mode, and assigning one never updates the
     * other.
     */
    data class StartCreditsSkippableZone(
        val tcIn: Int,
        val tcOut: Int,
        var uiMode: UIMode)
        : SkippableZone(tcIn, tcOut, uiMode) {

        override fun getButtonText(context: Context): String =
            context.getString(R.string.skip_start_credits)
    }

    /**
     * The base mode, and so initialMode, is always ALWAYS here, whatever isAuto holds.
     */
    data class EndCreditsSkippableZone(
        val tcIn: Int,
        val tcOut: Int,
        val isNextSeason: Boolean,
        val isAuto: Boolean = false)
        : SkippableZone(tcIn, tcOut, UIMode.ALWAYS) {

        override fun getButtonText(context: Context): String =
            if (isNextSeason) context.getString(R.string.skip_end_credits_next_season)
            else context.getString(R.string.skip_end_credits_next_episode)
    }

    enum class UIMode {
        AUTO,

        PLAYBACK,

        ALWAYS
    }
}
