/*
 * Sets up the phone player screen on an OcsPlayerView: the toolbar menu, the language and summary
 * dialogs, the fullscreen toggle and the skip and stop buttons. specificPrepare first builds a
 * MenuListener that captures the supervisor, then runs the toolbar, fullscreen and skip setup
 * steps in turn. The summary dialog pauses the player through that listener and resumes it when
 * the dialog closes. Skip buttons are driven by SkipManager through a SkipInteractor, and most of
 * its view changes are posted through the inherited handler. release only hands off to
 * SkipManager.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.playback

import android.app.Dialog
import android.content.Context
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueChangeListener
import fr.fenroren.ocs.ocsplayer.core.player.Player
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.R
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.SessionListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.skip.SkipInteractor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.skip.SkipManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.LiveOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.SerializedOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.SkipUIHelper
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.SkipButton
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.adapters.TrackAdapterPhone
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player.OcsPlayerView

/**
 * Phone variant of AbstractPlaybackManager; the skip buttons' timing and actions come from
 * skipManager, and their animations come from skipUIHelper.
 */
class PlaybackManagerPhoneImpl(
    context: Context,
    private val skipManager: SkipManager,
    private val skipUIHelper: SkipUIHelper
) : AbstractPlaybackManager(context) {

    /**
     * Null until specificPrepare runs, so every use goes through ?. and menu actions do nothing on
     * the player before then.
     */
    private var menuListener: MenuListener? = null

    private interface MenuListener {
        fun onHideSummary()
        fun onLanguageButtonClick()
        fun onShowSummary()
    }

    override fun specificPrepare(
        ocsPlayerView: OcsPlayerView,
        playerContent: PlayerContent,
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor
    ) {
        // The player is read from the supervisor when each callback fires, not when the listener
        // is built, so a player set or replaced later is still reached and a null player turns
        // each callback into a no-op.
        menuListener = object : MenuListener {
            override fun onHideSummary() {
                ocsPlayerSupervisor.player?.resume()
            }

            override fun onShowSummary() {
                ocsPlayerSupervisor.player?.pause()
            }

            override fun onLanguageButtonClick() {
                ocsPlayerSupervisor.player?.let {
                    showLanguages(it, ocsAppProvider, ocsPlayerSupervisor)
                }
            }
        }
        // The toolbar click handlers read menuListener only at click time, so they see the
        // listener assigned just above.
        setupToolbar(ocsPlayerView, playerContent, ocsAppProvider, ocsPlayerSupervisor)
        setupFullscreen(ocsPlayerView, playerContent, ocsPlayerSupervisor)
        setupSkipButtons(ocsPlayerView, playerContent, ocsPlayerSupervisor)
    }

    private fun showLanguages(
        player: Player,
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor
    ) {
        Logger.d(ConstantsOcs.LOG_TAG, "PlaybackManagerPhoneImpl :: showLanguages")
        // The dialog is themed from the provider's activity context, while the lists inside it are
        // built with this manager's own context.
        val dialog = Dialog(
            ocsAppProvider.provideActivityContext(),
            android.R.style.Theme_Material_Dialog_NoActionBar_MinWidth
        ).apply {
            setContentView(R.layout.view_popup_ocs_player_languages_phone)

            val audioTitle = findViewById<TextView>(R.id.audio_tracks_title)
            val textTitle = findViewById<TextView>(R.id.subtitle_tracks_title)

            // Hide audio title view if no track list
            // Hide text title view if no track list
            audioTitle.visibility = if (player.getAudioTracks().isEmpty()) View.GONE else View.VISIBLE
            // An empty track list only hides its title; the matching RecyclerView below still gets
            // an adapter, just with no rows.
            textTitle.visibility = if (player.getTextTracks().isEmpty()) View.GONE else View.VISIBLE

            findViewById<RecyclerView>(R.id.audio_recyclerview).apply {
                layoutManager = LinearLayoutManager(this@PlaybackManagerPhoneImpl.context)
                adapter = TrackAdapterPhone(
                    this@PlaybackManagerPhoneImpl.context,
                    player.getAudioTracks(),
                    player.getCurrentAudioTrack()
                )
            }

            findViewById<RecyclerView>(R.id.text_recyclerview).apply {
                layoutManager = LinearLayoutManager(this@PlaybackManagerPhoneImpl.context)
                adapter = TrackAdapterPhone(
                    this@PlaybackManagerPhoneImpl.context,
                    player.getTextTracks(),
                    player.getCurrentTextTrack()
                )
            }

            findViewById<View>(R.id.player_languages_close).setOnClickListener {
                dismiss()
            }
            // This runs on any dismissal, whether from the close view or the system back action,
            // so the controller is hidden either way.
            setOnDismissListener {
                // Hide playback controller
                ocsPlayerSupervisor.playbackListener?.onControllerVisibility(View.GONE)
            }
        }

        dialog.show()
    }

    private fun setupToolbar(
        ocsPlayerView: OcsPlayerView,
        playerContent: PlayerContent,
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor
    ) {
        Logger.d(ConstantsOcs.LOG_TAG, "PlaybackManagerPhoneImpl :: setupToolbar")
        val toolbar = ocsPlayerView.findViewById<Toolbar>(R.id.player_toolbar)
        // inflateMenu adds to whatever the menu already holds, so the menu is cleared first to
        // keep a repeated setup on the same toolbar from duplicating items; a failure here is
        // logged and inflation goes ahead anyway.
        try {
            toolbar.menu.clear()
        } catch (e: Exception) {
            Logger.e(ConstantsOcs.LOG_TAG, e.message ?: "", e)
        }
        toolbar.inflateMenu(R.menu.player_menu)
        // Returning true marks every click as handled, including ids not matched below.
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_languages -> {
                    // The language dialog is requested first, then the controller is hidden and
                    // the host app is told about the click.
                    menuListener?.onLanguageButtonClick()
                    // User clicked on language button to open language dialog : hide player controller immediately
                    ocsPlayerView.hideController()

                    // Send a callback to event App
                    ocsPlayerSupervisor.playbackListener?.onClickLanguageButton()
                }
                R.id.menu_read_summary -> {
                    showSummary(playerContent, ocsAppProvider, ocsPlayerSupervisor)
                }
                R.id.menu_program_detail -> {
                    ocsPlayerSupervisor.playbackListener?.onClickDetailProgram(playerContent)
                }
                else -> {}
            }
            true
        }

        // Each title becomes a right-aligned label with a trailing icon (see
        // createImageSpannable); findItem expects these ids in player_menu.
        toolbar.menu.findItem(R.id.menu_read_summary).title = createImageSpannable(
            context, R.string.menu_read_summary, R.drawable.ic_menu_summary
        )

        toolbar.menu.findItem(R.id.menu_program_detail).title = createImageSpannable(
            context, R.string.menu_program_detail, R.drawable.ic_menu_arrow_right
        )

        ocsPlayerSupervisor.playbackListener?.setupCastButton(toolbar.menu, R.id.menu_cast)

        toolbar.setNavigationIcon(R.drawable.ic_menu_arrow_back)
        toolbar.setNavigationOnClickListener {
            // Send a callback to event App
            ocsPlayerSupervisor.playbackListener?.onClickBackArrow()
        }

        // The language item starts hidden and is shown only once languageVisibilityObservable
        // reports true; later values toggle it again.
        toolbar.menu.findItem(R.id.menu_languages).isVisible = false
        languageVisibilityObservable.addListener(object : ValueChangeListener<Boolean> {
            override fun onValueChanged(newValue: Boolean) {
                toolbar.menu.findItem(R.id.menu_languages).isVisible = newValue
            }
        })
    }

    private fun showSummary(
        playerContent: PlayerContent,
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor
    ) {
        Logger.d(ConstantsOcs.LOG_TAG, "PlaybackManagerPhoneImpl :: showSummary")
        val dialog = Dialog(
            ocsAppProvider.provideActivityContext(),
            android.R.style.Theme_Black_NoTitleBar_Fullscreen
        ).apply {
            setContentView(R.layout.view_popup_ocs_player_summary_phone)

            // The episode line appears only for serialized content with a season number above
            // zero; for example, season 2 episode 5 passes episodeNumber 5 and then seasonNumber 2
            // to the format string, and any other content gets an empty subtitle.
            val subTitleString = if (playerContent is SerializedOcsPlayerContent &&
                playerContent.seasonNumber > 0
            ) {
                this@PlaybackManagerPhoneImpl.context.getString(
                    R.string.summary_episode_detail,
                    playerContent.episodeNumber,
                    playerContent.seasonNumber
                )
            } else ""

            findViewById<TextView>(R.id.subtitle).text = subTitleString
            findViewById<TextView>(R.id.summary_title).text = playerContent.title
            // Only OcsPlayerContent carries a summary; for other content the body keeps whatever
            // text the layout gives it.
            if (playerContent is OcsPlayerContent)
                findViewById<TextView>(R.id.summary_body).text = playerContent.summary

            // The close view requests resume here and the dismiss listener requests it again; the
            // dismiss listener alone covers dismissals that do not go through this view.
            findViewById<View>(R.id.close_view).setOnClickListener {
                dismiss()
                menuListener?.onHideSummary()
            }
            setOnDismissListener {
                menuListener?.onHideSummary()
            }
        }

        dialog.show()
        // The player is paused only after the dialog is shown, and then the host app is told about
        // the summary.
        menuListener?.onShowSummary()
        ocsPlayerSupervisor.playbackListener?.onShowSummary()
    }

    /**
     * Builds a menu title with an icon after the label: "Summary" (length 7) becomes "Summary   "
     * (length 10). The ImageSpan covers only index 9 to 10, so the last of the three spaces is
     * drawn as the drawable. The AlignmentSpan covers 0 to 10 with ALIGN_OPPOSITE, which pushes
     * the whole title to the far edge.
     */
    private fun createImageSpannable(context: Context, textResId: Int, imageResId: Int): Spannable {
        val menuLabel = context.getString(textResId)

        val spannableWithImage = SpannableStringBuilder("$menuLabel   ")
        spannableWithImage.setSpan(
            ImageSpan(context, imageResId),
            menuLabel.length + 3 - 1, menuLabel.length + 3,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableWithImage.setSpan(
            AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0,
            menuLabel.length + 3, 0
        )
        return spannableWithImage
    }

    private fun setupFullscreen(
        ocsPlayerView: OcsPlayerView,
        playerContent: PlayerContent,
        ocsPlayerSupervisor: OcsPlayerSupervisor
    ) {
        // The zoom flag is kept on the supervisor rather than in this manager, so a new prepare
        // restores whatever mode was last chosen.
        val isFullScreenMode = ocsPlayerSupervisor.isZoomActivated

        // Get zoomButton
        val zoomButton = if (playerContent is LiveOcsPlayerContent) {
            ocsPlayerView.findViewById<ImageView>(R.id.fullscreen_button_live)
        } else {
            ocsPlayerView.findViewById<ImageView>(R.id.fullscreen_button)
        }

        // Fix fullscreen mode depending on current mode
        ocsPlayerView.setFullscreenMode(isFullScreenMode)
        // The icon shows the action a tap will take: the "off" icon while fullscreen is active,
        // and the "on" icon otherwise.
        zoomButton.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                if (isFullScreenMode) R.drawable.ic_player_fullscreen_off else R.drawable.ic_player_fullscreen_on
            )
        )
        zoomButton.visibility = View.VISIBLE
        zoomButton.setOnClickListener {
            // The shared flag is flipped first, and the view mode and icon are then brought in
            // line with its new value.
            ocsPlayerSupervisor.isZoomActivated = !ocsPlayerSupervisor.isZoomActivated

            if (ocsPlayerSupervisor.isZoomActivated) {
                // Switch to fullscreen mode
                ocsPlayerView.setFullscreenMode(true)
                zoomButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_player_fullscreen_off))
            } else {
                // Switch to window mode
                ocsPlayerView.setFullscreenMode(false)
                zoomButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_player_fullscreen_on))
            }
        }
    }

    private fun setupSkipButtons(
        ocsPlayerView: OcsPlayerView,
        playerContent: PlayerContent,
        ocsPlayerSupervisor: OcsPlayerSupervisor
    ) {
        // Both buttons are SkipButton views; the stop button exists only to end playback, while
        // the skip button's text and action are supplied later by SkipManager.
        val skipButton = ocsPlayerView.findViewById<SkipButton>(R.id.skip_button)
        val stopButton = ocsPlayerView.findViewById<SkipButton>(R.id.stop_button)
        val inactivityWarningTextView = ocsPlayerView.findViewById<TextView>(R.id.inactivity_warning_text)

        stopButton.setText(context.getString(R.string.stop))
        // A stop click reports the STOP action to the session listener and then takes the same
        // exit path as the toolbar back arrow.
        stopButton.setOnClickListener {
            ocsPlayerSupervisor.sessionListener?.onSkipClicked(SessionListener.SkipAction.STOP)
            ocsPlayerSupervisor.playbackListener?.onClickBackArrow()
        }

        // This is the bridge SkipManager uses to drive the buttons. Text, click, visibility and
        // animation changes are posted through handler, so they run later on that handler's looper
        // instead of on the calling thread. The timer and inactivity warning calls act immediately
        // on the calling thread.
        val skipInteractor = object : SkipInteractor {
            override fun setButtonText(text: String) {
                handler.post {
                    skipButton.setText(text)
                }
            }

            override fun setActionOnClick(onClickListener: View.OnClickListener) {
                handler.post {
                    // Each call replaces the previous click listener. After the supplied action
                    // runs, the skip button fades out to the right.
                    skipButton.setOnClickListener { v: View ->
                        onClickListener.onClick(v)
                        skipUIHelper.fadeOut(
                            skipButton, context, R.anim.skip_fade_out_to_right
                        )
                    }
                }
            }

            override fun fadeIn(applyOnStopButton: Boolean) {
                handler.post {
                    skipUIHelper.fadeIn(skipButton, context)
                    // The stop button follows the skip button only when the caller asks for it;
                    // hide below always hides both buttons.
                    if (applyOnStopButton) {
                        skipUIHelper.fadeIn(stopButton, context)
                    }
                }
            }

            override fun show(applyOnStopButton: Boolean) {
                handler.post {
                    skipButton.visibility = View.VISIBLE
                    if (applyOnStopButton) {
                        stopButton.visibility = View.VISIBLE
                    }
                }
            }

            override fun startTimer() {
                // The timer gets the supervisor so the button can work with the current player
                // state.
                skipButton.startTimer(ocsPlayerSupervisor)
            }

            override fun abortTimer() {
                skipButton.abortTimer()
            }

            override fun showInactivityWarning() {
                inactivityWarningTextView.visibility = View.VISIBLE
            }

            override fun hideInactivityWarning() {
                inactivityWarningTextView.visibility = View.GONE
            }

            // The animation resource comes from the caller, so SkipManager picks the exit
            // direction.
            override fun transparentizeAndFadeOut(applyOnStopButton: Boolean, animationResId: Int) {
                handler.post {
                    skipUIHelper.transparentizeAndFadeOut(
                        skipButton, context, animationResId
                    )
                    if (applyOnStopButton) {
                        skipUIHelper.transparentizeAndFadeOut(
                            stopButton, context, animationResId
                        )
                    }
                }
            }

            override fun hide() {
                handler.post {
                    skipButton.visibility = View.GONE
                    stopButton.visibility = View.GONE
                }
            }
        }

        // SkipManager receives the interactor here and drives the buttons through it from then on.
        skipManager.init(ocsPlayerView, playerContent, ocsPlayerSupervisor, skipInteractor)
    }

    /**
     * Only SkipManager is released here; the dialogs and listeners set up above are left as they
     * are.
     */
    override fun release() {
        skipManager.release()
    }
}
