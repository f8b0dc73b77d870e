/*
 * Shows a small Cast bar whose views follow the remote media session through the Cast framework's
 * UIMediaController. The controller is built fresh on each resume and disposed on pause, so the
 * bindings exist only while the fragment is resumed. A listener registered with CastManager reacts
 * to cast and playback events. It rebinds the play toggle on connection or playback, stops paused
 * live streams, hides the bar for other playback states and shows error toasts. Tapping the bar
 * opens the full-screen cast destination, and live content swaps seeking and progress for a stop
 * control.
 */
package fr.fenroren.ocs.player.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.player.R
import fr.fenroren.ocs.player.cast.CastManager
import fr.fenroren.ocs.player.cast.OcsCastManagerListener
import fr.fenroren.ocs.player.cast.PlaybackState
import fr.fenroren.ocs.player.cast.models.CastDrawableProvider
import org.koin.android.ext.android.get

class GoogleCastMiniControllerFragment : Fragment() {
    private val LOG_TAG = GoogleCastMiniControllerFragment::class.java.name
    /**
     * Koin resolves these dependencies when the fragment is constructed, before any lifecycle
     * callback runs.
     */
    private val ocsCastManager: CastManager = get()
    private val logger: Logger = get()

    /**
     * Stays null until the first resume builds it; the same instance is then reused, so removal in
     * onPause targets exactly what was added.
     */
    private var ocsCastManagerListener: OcsCastManagerListener? = null

    private lateinit var rootView: View
    private lateinit var titleTextView: TextView
    private lateinit var subtitleTextView: TextView
    private lateinit var playView: ImageView
    private lateinit var minusTenView: View
    private lateinit var plusTenView: View
    private lateinit var progressBar: ProgressBar
    private lateinit var bufferingView: View
    /**
     * Null outside the resumed period; the bind calls all use safe calls, so they do nothing while
     * it is null.
     */
    private var googleUiMediaController: UIMediaController? = null

    private val castDrawableProvider: CastDrawableProvider = get()

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        // The view is inflated with attachToRoot false because the fragment manager attaches it;
        // the lateinit view fields exist only after this block runs.
        rootView =
            layoutInflater.inflate(R.layout.fragment_cast_mini_controller, viewGroup, false).apply {
                progressBar = findViewById(R.id.cast_mini_controller_progress)
                minusTenView = findViewById(R.id.cast_mini_controller_minus_ten_btn)
                titleTextView = findViewById(R.id.cast_mini_controller_title)
                subtitleTextView = findViewById(R.id.cast_mini_controller_subtitle)
                plusTenView = findViewById(R.id.cast_mini_controller_plus_ten_btn)
                playView = findViewById(R.id.cast_mini_controller_play_btn)
                bufferingView = findViewById(R.id.cast_mini_controller_buffering)
            }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts hidden so the bar never flashes before the media controller's visibility binding
        // takes over on resume.
        view.visibility = View.GONE
        setupFullScreenRedirection(view)
    }

    override fun onResume() {
        super.onResume()

        // Disposing first means a controller left from an earlier resume cannot keep its bindings
        // next to the new one.
        disposeUiMediaController()
        setupUiMediaController()
        ocsCastManager.addOcsCastManagerListener(getOcsCastManagerListener())

        val hasSession = ocsCastManager.hasGoogleSession()
        logger.d(LOG_TAG, "_CAST_ onResume::hasMediaSession = $hasSession")
        // With no session yet, the play toggle is not bound here; the listener binds it later once
        // the state becomes CONNECTED or playback reports PLAYING.
        if (hasSession) {
            setupButtons()
        }
    }

    override fun onPause() {
        super.onPause()
        disposeUiMediaController()
        // The listener is removed only if it was ever created, which requires at least one prior
        // onResume.
        ocsCastManagerListener?.let {
            ocsCastManager.removeOcsCastManagerTempListener(it)
        }
    }

    private fun getOcsCastManagerListener(): OcsCastManagerListener {
        // Returns the cached listener, or builds one and stores it through also, so at most one
        // instance exists per fragment.
        return ocsCastManagerListener ?: let {
            object : OcsCastManagerListener {
                override fun onCastStateChanged(newState: Int) {
                    // Each callback is posted to the main looper because it touches views; if the
                    // fragment has no context by then, the event is dropped.
                    context?.mainLooper?.let {
                        val handler = Handler(it)
                        handler.post {
                            // Only CONNECTED triggers a rebind; connecting, disconnected and other
                            // states leave the UI to the visibility binding.
                            if (newState == CastState.CONNECTED) {
                                setupButtons()
                            }
                        }
                    }
                }

                override fun onPlayBackStateChanged(playbackState: PlaybackState) {
                    context?.mainLooper?.let {
                        val handler = Handler(it)
                        handler.post {
                            // PLAYING rebinds the buttons. PAUSED stops the cast only for live
                            // content, so a paused VOD item keeps its current UI. Every other
                            // state hides the bar.
                            when (playbackState) {
                                PlaybackState.PLAYING -> setupButtons()
                                PlaybackState.PAUSED -> {
                                    if (isLive())
                                        ocsCastManager.stop()
                                }

                                else -> rootView.visibility = View.GONE
                            }
                        }
                    }
                }

                override fun onError(errorMessage: String) {
                    context?.mainLooper?.let {
                        val handler = Handler(it)
                        handler.post {
                            // A toast failure is logged rather than thrown, so an error report
                            // cannot crash the main thread.
                            try {
                                errorMessage?.let {
                                    Toast.makeText(context,it,Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception) {
                                logger.e(LOG_TAG, e.message ?: "", e)
                            }
                        }
                    }
                }
            }.also {
                ocsCastManagerListener = it
            }
        }
    }

    private fun setupFullScreenRedirection(view: View) {
        view.setOnClickListener(object : View.OnClickListener {
                // The click can only fire while the view is attached, so requireContext has a
                // context to return here.
                override fun onClick(v: View) {
                    startActivity(
                        Actions.openDestination(
                            requireContext(),
                            Destination.PlayContentDestination.CastDestination()
                        )
                    )
                }
            })
    }

    /**
     * The button drawables may be null; if any of the three is missing, the toggle is left
     * unbound, although the visibility of the other views is still updated.
     */
    internal fun setupButtons() {
        val playDrawable = castDrawableProvider.playIconDrawable
        val pauseDrawable = castDrawableProvider.pauseIconDrawable
        val stopDrawable = castDrawableProvider.stopIconDrawable

        // Live streams cannot be seeked, so the ten-second buttons and the progress bar are
        // removed from the layout.
        if (isLive()) {
            plusTenView.visibility = View.GONE
            minusTenView.visibility = View.GONE
            progressBar.visibility = View.GONE
            if (playDrawable != null && pauseDrawable != null && stopDrawable != null) {
                // Live content shows a stop icon in place of pause
                bindImageViewToPlayPauseToggle(
                    playView,
                    playDrawable,
                    stopDrawable,
                    stopDrawable,
                    bufferingView
                )
            }
        } else {
            plusTenView.visibility = View.VISIBLE
            minusTenView.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            if (playDrawable != null && pauseDrawable != null && stopDrawable != null) {
                // VOD content gets the normal play/pause pair, and stop is used for the media's
                // stopped state.
                bindImageViewToPlayPauseToggle(
                    playView,
                    playDrawable,
                    pauseDrawable,
                    stopDrawable,
                    bufferingView
                )
            }
        }
    }

    private fun bindImageViewToPlayPauseToggle(
        playView: ImageView,
        playDrawable: Drawable,
        pauseDrawable: Drawable,
        stopDrawable: Drawable,
        bufferingView: View
    ) {
        // The last argument, hideViewWhenLoading, hides the toggle while the buffering view is
        // shown.
        googleUiMediaController?.bindImageViewToPlayPauseToggle(
            playView,
            playDrawable,
            pauseDrawable,
            stopDrawable,
            bufferingView,
            true
        )
    }

    private fun setupUiMediaController() {
        // The controller is tied to the host activity, so it must be disposed in onPause to avoid
        // keeping bindings past the visible lifecycle.
        googleUiMediaController = UIMediaController(requireActivity())
        // Sets the whole bar to GONE whenever there is no active media session, which is what
        // makes it appear or vanish by itself.
        googleUiMediaController?.bindViewVisibilityToMediaSession(rootView, View.GONE)
        googleUiMediaController?.bindProgressBar(progressBar)
        googleUiMediaController?.bindTextViewToMetadataOfCurrentItem(
            titleTextView,
            MediaMetadata.KEY_TITLE
        )
        googleUiMediaController?.bindTextViewToMetadataOfCurrentItem(
            subtitleTextView,
            MediaMetadata.KEY_SUBTITLE
        )
        // 10000L milliseconds makes each tap seek by ten seconds, backward here and forward below.
        googleUiMediaController?.bindViewToRewind(
            minusTenView,
            10000L
        )
        googleUiMediaController?.bindViewToForward(
            plusTenView,
            10000L
        )
    }

    private fun disposeUiMediaController() {
        // dispose releases every binding made in setupUiMediaController; nulling the field turns
        // later bind calls into no-ops.
        googleUiMediaController?.dispose()
        googleUiMediaController = null
    }

    /**
     * This is evaluated on every call, so each rebind uses the live state of whatever media
     * CastManager currently holds.
     */
    internal fun isLive() = ocsCastManager.isLive()
}
