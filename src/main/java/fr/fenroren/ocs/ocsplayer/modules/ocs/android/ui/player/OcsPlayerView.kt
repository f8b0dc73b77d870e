/*
 * Extends PlayerView with OCS playback wiring. prepare swaps in a playback manager from the
 * supervisor's factory, then routes controller visibility and touch events to the supervisor. It
 * also attaches the foreground and background subtitle views to the supervisor's subtitle manager.
 * Subclasses supply only the layout. The preshow methods show or hide an image view inside the
 * layout. release tears down the base view and then the manager.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.ui.PlayerControlView

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.ui.PlayerView
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.R
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.playback.PlaybackManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.ImageLoaderTool
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.SubtitleTextView

abstract class OcsPlayerView @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : PlayerView(context, attrs, defStyle) {

	/**
	 * Null until prepare runs and replaced on every prepare call; showLanguageOption and release
	 * do nothing to a manager while this is null.
	 */
	private var playbackManager: PlaybackManager? = null


	fun prepare(playerContent: PlayerContent, appDataProvider: AppDataProvider, ocsAppProvider: OcsAppProvider, ocsPlayerSupervisor: OcsPlayerSupervisor) {

		// Releases any manager from an earlier prepare before replacing it, so calling prepare
		// again does not leave the old one unreleased.
		playbackManager?.release()

		playbackManager = ocsPlayerSupervisor.playbackManagerFactory.getPlaybackManager(appDataProvider)

		playbackManager?.prepare(this, playerContent, ocsAppProvider, ocsPlayerSupervisor)

		nativePlayerView?.setControllerVisibilityListener(PlayerControlView.VisibilityListener { visibility -> ocsPlayerSupervisor.onPlaybackControllerVisibility(visibility) })

		// Touches on the video reset the supervisor's inactivity clock; the view still handles them.
		nativePlayerView?.setOnTouchListener { _, motionEvent -> ocsPlayerSupervisor.onTouchEvent(motionEvent); false }

		setupSubtitle(ocsPlayerSupervisor)

	}

	private fun setupSubtitle(ocsPlayerSupervisor: OcsPlayerSupervisor) {

		val subtitleTextViewFg = findViewById<SubtitleTextView>(R.id.subtitle_text_view_fg)
		val subtitleTextViewBg = findViewById<SubtitleTextView>(R.id.subtitle_text_view_bg)

		ocsPlayerSupervisor.subtitleManager.setViews(subtitleTextViewFg, subtitleTextViewBg)

		// Skipped when the supervisor has no player, and each cue batch is passed along with the
		// player's current text track.
		ocsPlayerSupervisor.player?.addSubtitleOutputListener(TextOutput { cues ->
			ocsPlayerSupervisor.subtitleManager.displayText(cues, ocsPlayerSupervisor.player?.getCurrentTextTrack())
			// Empties the cue list after the subtitle manager has received it.
			cues.clear()
		})

		// Only the foreground subtitle view is hidden here; the background view keeps the
		// visibility set by its layout.
		subtitleTextViewFg.visibility = View.GONE

	}

	fun showLanguageOption(show: Boolean) {
		playbackManager?.showLanguageButton(show)
	}

	/**
	 * Shows the preshow image view and fills it from a URL through the image loader, while the
	 * overload below takes a drawable resource instead.
	 */
	fun displayPreshowImage(imageUrl: String, imageLoaderTool: ImageLoaderTool) {

		val preshowImageView = findViewById<ImageView>(R.id.preshow_image_view)

		preshowImageView.visibility = View.VISIBLE

		imageLoaderTool.loadImage(imageUrl, preshowImageView)

	}

	fun displayPreshowImage(resId: Int) {

		val preshowImageView = findViewById<ImageView>(R.id.preshow_image_view)

		preshowImageView.visibility = View.VISIBLE

		preshowImageView.setImageDrawable(ContextCompat.getDrawable(context, resId))

	}

	fun hidePreshowImage() {

		val preshowImageView = findViewById<ImageView>(R.id.preshow_image_view)

		preshowImageView.visibility = View.GONE

	}

	/**
	 * Releases the base view first and the playback manager after it.
	 */
	override fun release() {

		super.release()

		playbackManager?.release()
	}
}
