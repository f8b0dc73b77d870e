/*
 * Wires the shared player controls onto an OcsPlayerView for any content. The play, pause, seek
 * and next-episode buttons pass each click to the supervisor's player and its playback listener.
 * The title text is built from the content's fields, and the playback container is hidden for live
 * content. prepare runs these common setup steps in a fixed order, then hands off to
 * specificPrepare for the subclass's own work. Language-button visibility is kept in an observable
 * that starts as false; showLanguageButton only writes its value.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.playback

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueObservable
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.R
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.LiveOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.SerializedOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player.OcsPlayerView

abstract class AbstractPlaybackManager(protected val context: Context) : PlaybackManager {

    /**
     * Current language-button visibility; showLanguageButton writes it, and getInitialValue makes
     * it false until the first write.
     */
    protected val languageVisibilityObservable: LanguageVisibilityObservable = LanguageVisibilityObservable()
    /**
     * Handler on the main looper, so any work a subclass posts through it runs on the UI thread.
     */
    protected val handler = Handler(Looper.getMainLooper())

    /**
     * Prepare the manager to display elements on the ExoPlayerView
     *
     * @param ocsPlayerView the [OcsPlayerView] where to show the elements
     * @param playerContent the [PlayerContent] of the playing element
     * @param ocsAppProvider the [OcsAppProvider]
     * @param ocsPlayerSupervisor the [OcsPlayerSupervisor]
     */
    override fun prepare(
        ocsPlayerView: OcsPlayerView,
        playerContent: PlayerContent,
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor
    ) {
        Logger.d(ConstantsOcs.LOG_TAG, "AbstractPlaybackManager :: prepare")
        setupPauseButton(ocsPlayerView, playerContent, ocsPlayerSupervisor)
        setupPlayButton(ocsPlayerView, playerContent, ocsPlayerSupervisor)
        setupSeekButton(ocsPlayerView, playerContent, ocsPlayerSupervisor)
        setupTitle(ocsPlayerView, playerContent)
        setupNextEpisode(ocsPlayerView, ocsPlayerSupervisor)
        setupLive(ocsPlayerView, playerContent)
        // Runs after all the shared setup, so a subclass can replace any listener or visibility
        // set by the steps above.
        specificPrepare(ocsPlayerView, playerContent, ocsAppProvider, ocsPlayerSupervisor)
    }

    private fun setupPlayButton(
        ocsPlayerView: OcsPlayerView,
        playerContent: PlayerContent,
        ocsPlayerSupervisor: OcsPlayerSupervisor
    ) {
        Logger.d(ConstantsOcs.LOG_TAG, "AbstractPlaybackManager :: setupPlayButton")
        // Nullable lookup: a layout without exo_play simply gets no listener.
        val playButton: View? = ocsPlayerView.findViewById(R.id.exo_play)
        playButton?.setOnClickListener {
            // With no player attached, resume is skipped but the listener is still told about the
            // click.
            ocsPlayerSupervisor.player?.resume()
            ocsPlayerSupervisor.playbackListener?.onClickPlay(playerContent)
        }
    }

    private fun setupPauseButton(
        ocsPlayerView: OcsPlayerView,
        playerContent: PlayerContent,
        ocsPlayerSupervisor: OcsPlayerSupervisor
    ) {
        Logger.d(ConstantsOcs.LOG_TAG, "AbstractPlaybackManager :: setupPauseButton")
        val pauseButton: View? = ocsPlayerView.findViewById(R.id.exo_pause)
        pauseButton?.setOnClickListener {
            ocsPlayerSupervisor.player?.pause()
            ocsPlayerSupervisor.playbackListener?.onClickPause(playerContent)
        }
    }

    private fun setupSeekButton(
        ocsPlayerView: OcsPlayerView,
        playerContent: PlayerContent,
        ocsPlayerSupervisor: OcsPlayerSupervisor
    ) {
        Logger.d(ConstantsOcs.LOG_TAG, "AbstractPlaybackManager :: setupSeekButton")
        // The custom minus-10 button does not seek by itself: it notifies the listener, then fires
        // a click on exo_rew so that view's own handler performs the rewind; without exo_rew only
        // the listener is called.
        val rewardButton: View? = ocsPlayerView.findViewById(R.id.minus_10_button)
        rewardButton?.setOnClickListener {
            ocsPlayerSupervisor.playbackListener?.onClickRewind(playerContent)
            ocsPlayerView.findViewById<View>(R.id.exo_rew)?.performClick()
        }
        val ffwdButton: View? = ocsPlayerView.findViewById(R.id.plus_10_button)
        ffwdButton?.setOnClickListener {
            ocsPlayerSupervisor.playbackListener?.onClickForward(playerContent)
            // Same delegation as rewind, through a click on exo_ffwd.
            ocsPlayerView.findViewById<View>(R.id.exo_ffwd)?.performClick()
        }
    }

    private fun setupTitle(ocsPlayerView: OcsPlayerView, playerContent: PlayerContent) {
        Logger.d(ConstantsOcs.LOG_TAG, "AbstractPlaybackManager :: setupTitle")
        val titleView = ocsPlayerView.findViewById<TextView>(R.id.title)

        if (playerContent is SerializedOcsPlayerContent) {
            // A positive seasonNumber selects the series format, which has five arguments:
            // seriesTitle, seasonNumber, episodeNumber, seasonEpisodeCount and title. For example,
            // seasonNumber 2 gives the series format, while 0 or a negative value falls to the
            // magazine format with only seriesTitle and title.
            titleView.text = if (playerContent.seasonNumber > 0) {
                context.getString(
                    R.string.content_title_series,
                    playerContent.seriesTitle,
                    playerContent.seasonNumber,
                    playerContent.episodeNumber,
                    playerContent.seasonEpisodeCount,
                    playerContent.title
                )
            } else {
                context.getString(
                    R.string.content_title_magazines,
                    playerContent.seriesTitle,
                    playerContent.title
                )
            }
        } else {
            // Content that is not serialized shows its plain title, with no formatting.
            titleView.text = playerContent.title
        }
    }

    private fun setupNextEpisode(ocsPlayerView: OcsPlayerView, ocsPlayerSupervisor: OcsPlayerSupervisor) {
        Logger.d(ConstantsOcs.LOG_TAG, "AbstractPlaybackManager :: setupNextEpisode")
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no next
        // episode.
        val nextEpisodeButton: View = ocsPlayerView.findViewById(R.id.next_ep_button)
        nextEpisodeButton.visibility = if (ocsPlayerSupervisor.hasNextEpisode()) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        // The listener is attached whether or not the button is visible. The next episode is
        // started before the listener is notified.
        nextEpisodeButton.setOnClickListener {
            ocsPlayerSupervisor.playNextEpisode()
            ocsPlayerSupervisor.playbackListener?.onClickNextEpisodeButton()
        }
    }

    private fun setupLive(ocsPlayerView: OcsPlayerView, playerContent: PlayerContent) {
        Logger.d(ConstantsOcs.LOG_TAG, "AbstractPlaybackManager :: setupLive")

        // Live is decided by the content's type alone; live content removes the playback container
        // from the layout with GONE, and all other content shows it.
        val isLive = playerContent is LiveOcsPlayerContent

        val controlsLiveContainer: View = ocsPlayerView.findViewById(R.id.playback_container)
        controlsLiveContainer.visibility = if (isLive) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Only stores the flag; any visible change depends on what observes
     * languageVisibilityObservable.
     */
    override fun showLanguageButton(show: Boolean) {
        languageVisibilityObservable.value = show
    }

    protected inner class LanguageVisibilityObservable : ValueObservable<Boolean>() {
        override fun getInitialValue(): Boolean {
            return false
        }
    }

    /**
     * Hook called last by prepare with the same four arguments, for device-specific setup.
     */
    abstract fun specificPrepare(
        ocsPlayerView: OcsPlayerView,
        playerContent: PlayerContent,
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor
    )

}
