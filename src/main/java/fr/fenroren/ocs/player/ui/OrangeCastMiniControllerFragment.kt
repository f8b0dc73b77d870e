/*
 * Shows a compact cast remote-control bar with the title, subtitle, progress, a buffering spinner,
 * play/pause/stop and 10-second seek buttons. Observers registered in onCreate carry content,
 * playback state, position, errors and connection changes from CastControllerViewModel into view
 * updates. Those updates switch the root view between VISIBLE and GONE. onResume re-applies the
 * cached values and the CastManager session check, so the bar matches the current cast session
 * when the screen comes back. Buttons send their actions back to the view model, and tapping
 * anywhere else on the bar opens the cast destination.
 */
package fr.fenroren.ocs.player.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.gms.cast.framework.CastState

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.player.R
import fr.fenroren.ocs.player.cast.CastManager
import fr.fenroren.ocs.player.cast.PlaybackState
import fr.fenroren.ocs.player.cast.models.CastDrawableProvider
import fr.fenroren.ocs.player.cast.models.OcsCastContent
import fr.fenroren.ocs.player.viewmodels.CastControllerViewModel

import kotlin.LazyThreadSafetyMode

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel

class OrangeCastMiniControllerFragment : Fragment() {
    private val LOG_TAG = OrangeCastMiniControllerFragment::class.java.name

    /**
     * Resolved from Koin when the fragment is constructed; it answers the live check, the session
     * check and supplies the language manager.
     */
    private val ocsCastManager: CastManager = get()

    /**
     * NONE skips synchronisation because the property is only read from fragment callbacks on the
     * main thread; first access happens in onCreate.
     */
    private val castControllerViewModel: CastControllerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel()
    }

    /**
     * These views are all assigned in onCreateView, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View
    private lateinit var progressBar: ProgressBar
    private lateinit var bufferingView: ProgressBar
    private lateinit var playPauseStopView: ImageView
    private lateinit var plusTenView: ImageView
    private lateinit var minusTenView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var subTitleTextView: TextView

    private val logger: Logger = get()
    private val castDrawableProvider: CastDrawableProvider = get()

    // flag used to determine if a new content is currently loading on receiver
    private var expectingNextContentLaunch = false

    // keep reference to last loaded whats on id to compare and load preferred language only if different one
    private var lastLoadedContentId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers use the fragment as lifecycle owner, so LiveData delivers only once it is
        // started, after onCreateView has assigned the views they touch.
        setUpObservers()
        castControllerViewModel.init()
    }

    private fun setUpObservers() {
        // Only the two disconnected states hide the bar; other states leave visibility to the
        // playback and launch observers.
        castControllerViewModel.castConnectionStateLiveData.observe(this) {
            // make sure it is not shown while not connected
            if (it == CastState.NO_DEVICES_AVAILABLE || it == CastState.NOT_CONNECTED) {
                showOrangeMiniControllerFragment(false)
            }
        }
        castControllerViewModel.castContentLiveData.observe(this) { ocsCastContent ->
            ocsCastContent?.let { optionalContent ->
                updateDisplay(optionalContent)
                val ocsCastLanguageManager = ocsCastManager.getCastLanguageManager()
                // Languages load once per content id: content A arriving twice loads them once,
                // then content B loads again. If no audio tracks exist yet, the id is not stored,
                // so a later emission of A retries.
                if (lastLoadedContentId != optionalContent.whatsOnId &&
                    ocsCastLanguageManager != null &&
                    ocsCastLanguageManager.getAudioTracks().isNotEmpty() == true
                ) {
                    lastLoadedContentId = optionalContent.whatsOnId
                    castControllerViewModel.loadPreferredCastLanguages(
                        ocsCastLanguageManager
                    )
                }
            } ?: run { showOrangeMiniControllerFragment(false) }
        }
        castControllerViewModel.ocsCastPlaybackStateLiveData.observe(this) { playbackState ->
            if (playbackState == PlaybackState.STOPPED || playbackState == PlaybackState.ENDED) {
                logger.d(LOG_TAG, "_CAST_ ocsCastPlaybackStateLiveData:: playbackState = $playbackState | isNextContentLaunched = $expectingNextContentLaunch")
                // The flag is consumed by exactly one STOPPED or ENDED event, which then leaves
                // the bar visible instead of hiding it.
                if (expectingNextContentLaunch) {
                    expectingNextContentLaunch = false
                } else {
                    showOrangeMiniControllerFragment(false)
                }
            } else {
                // Visibility is re-checked against the session on every non-terminal state;
                // STOPPING still goes on to updatePlayBackStateDisplay, which hides the bar.
                showOrangeMiniControllerFragment(hasOrangeMediaSession())
                updatePlayBackStateDisplay(playbackState)
            }
        }
        // The percentage is written straight into the bar with no scaling.
        castControllerViewModel.castPositionAsPercentLiveData.observe(this) { progress ->
            progressBar.progress = progress
        }
        castControllerViewModel.castErrorLiveData.observe(this) { error ->
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
        }
        castControllerViewModel.castLaunched.observe(this) {
            // Shows the bar unconditionally, without the session check used elsewhere.
            showOrangeMiniControllerFragment(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_cast_mini_controller, container, false)
        progressBar = rootView.findViewById(R.id.cast_mini_controller_progress)
        minusTenView = rootView.findViewById(R.id.cast_mini_controller_minus_ten_btn)
        titleTextView = rootView.findViewById(R.id.cast_mini_controller_title)
        subTitleTextView = rootView.findViewById(R.id.cast_mini_controller_subtitle)
        plusTenView = rootView.findViewById(R.id.cast_mini_controller_plus_ten_btn)
        playPauseStopView = rootView.findViewById(R.id.cast_mini_controller_play_btn)
        bufferingView = rootView.findViewById(R.id.cast_mini_controller_buffering)
        // Starting in buffering keeps play and seek controls hidden until the first playback state
        // arrives.
        showBuffering(true)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hidden until an observer or onResume decides to show it.
        view.visibility = View.GONE
        setupFullScreenRedirection(view)
    }

    override fun onResume() {
        super.onResume()
        // Re-sync on return: visibility follows the session, and the last cached content and state
        // redraw the views.
        val hasOrangeMediaSession = hasOrangeMediaSession()
        logger.d(LOG_TAG, "_CAST_ onResume::hasOrangeMediaSession = $hasOrangeMediaSession")
        showOrangeMiniControllerFragment(hasOrangeMediaSession)
        if (hasOrangeMediaSession) {
            castControllerViewModel.castContentLiveData.value?.let { optionalContent ->
                updateDisplay(optionalContent)
            }
            castControllerViewModel.ocsCastPlaybackStateLiveData.value?.let { playbackState ->
                updatePlayBackStateDisplay(playbackState)
            }
        }
    }

    /**
     * Only the root is toggled, so child visibility and listeners survive hide and show.
     */
    private fun showOrangeMiniControllerFragment(showIt: Boolean) {
        if (showIt) {
            rootView.visibility = View.VISIBLE
        } else {
            rootView.visibility = View.GONE
        }
    }

    private fun setupFullScreenRedirection(view: View) {
        view.setOnClickListener {
            val context = requireContext()
            startActivity(
                Actions.openDestination(
                    context,
                    Destination.PlayContentDestination.CastDestination()
                )
            )
        }
    }

    private fun updatePlayBackStateDisplay(playbackState: PlaybackState) {
        // Drawables are read on every call and may be null; passing null to setImageDrawable
        // clears the icon.
        val playIconDrawable: Drawable? =
            castDrawableProvider.playIconDrawable
        val pauseIconDrawable: Drawable? =
            castDrawableProvider.pauseIconDrawable
        val stopIconDrawable: Drawable? =
            castDrawableProvider.stopIconDrawable
        if (playbackState == PlaybackState.STOPPING ||
            playbackState == PlaybackState.STOPPED ||
            playbackState == PlaybackState.ENDED
        ) {
            showOrangeMiniControllerFragment(false)
        } else if (playbackState == PlaybackState.BUFFERING) {
            // BUFFERING only swaps in the spinner; existing icons and click listeners stay as they
            // were.
            showBuffering(true)
        } else {
            // showBuffering(false) makes seek and progress visible first, so the live branch must
            // hide them afterwards.
            showBuffering(false)
            if (isLive()) {
                plusTenView.visibility = View.GONE
                minusTenView.visibility = View.GONE
                progressBar.visibility = View.GONE
                // For live content only PLAYING sets the stop icon; any other state keeps the
                // previous icon and listener.
                if (playbackState == PlaybackState.PLAYING) {
                    playPauseStopView.setImageDrawable(stopIconDrawable)
                    playPauseStopView.setOnClickListener {
                        castControllerViewModel.stopStreaming()
                    }
                }
            } else {
                plusTenView.visibility = View.VISIBLE
                minusTenView.visibility = View.VISIBLE
                progressBar.visibility = View.VISIBLE
                // Listeners are replaced on every update, so each button holds exactly one action.
                minusTenView.setOnClickListener {
                    // Each tap asks the view model to seek 10 seconds back; the plus button does
                    // the same forward.
                    castControllerViewModel.seekAmountInS(-10)
                }
                plusTenView.setOnClickListener {
                    castControllerViewModel.seekAmountInS(10)
                }
                if (playbackState == PlaybackState.PLAYING) {
                    playPauseStopView.setImageDrawable(pauseIconDrawable)
                    playPauseStopView.setOnClickListener {
                        castControllerViewModel.pause()
                    }
                } else {
                    playPauseStopView.setImageDrawable(playIconDrawable)
                    playPauseStopView.setOnClickListener {
                        castControllerViewModel.resume()
                    }
                }
            }
        }
    }

    private fun showBuffering(showIt: Boolean) {
        if (showIt) {
            bufferingView.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the controls' space, so the layout does not shift
            // when buffering toggles.
            playPauseStopView.visibility = View.INVISIBLE
            progressBar.visibility = View.INVISIBLE
            minusTenView.visibility = View.INVISIBLE
            plusTenView.visibility = View.INVISIBLE
        } else {
            bufferingView.visibility = View.INVISIBLE
            playPauseStopView.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            minusTenView.visibility = View.VISIBLE
            plusTenView.visibility = View.VISIBLE
        }
    }

    private fun updateDisplay(ocsCastContent: OcsCastContent) {
        logger.d(LOG_TAG, "_CAST_ updateDisplay")
        titleTextView.text = ocsCastContent.title
        // A blank subtitle is hidden but keeps its space; the title is always written, even when
        // empty.
        if (ocsCastContent.subTitle.isNotBlank()) {
            subTitleTextView.text = ocsCastContent.subTitle
            subTitleTextView.visibility = View.VISIBLE
        } else {
            subTitleTextView.visibility = View.INVISIBLE
        }
    }

    private fun isLive(): Boolean {
        // Delegates to CastManager, read on each playback update so the layout follows the current
        // content.
        return ocsCastManager.isLive()
    }

    private fun hasOrangeMediaSession(): Boolean {
        // Session check shared by onResume and the playback observer to decide visibility.
        return ocsCastManager.hasOrangeSession()
    }
}
