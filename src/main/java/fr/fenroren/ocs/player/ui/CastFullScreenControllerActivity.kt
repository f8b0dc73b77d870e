/*
 * Drives a full-screen remote-playback controller that forwards taps, volume drags and seek drags
 * to CastControllerViewModel and redraws itself from that view model's LiveData streams. onCreate
 * has to build the volume popup before wiring interactions, and it registers every observer before
 * calling init. Two fields hold the shared state: lastLoadedContentId and
 * expectingNextContentToLaunch. Connection loss, errors and an unexpected stop all close the
 * screen through finish.
 */
package fr.fenroren.ocs.player.ui

import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.mediarouter.app.MediaRouteButton

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track
import fr.fenroren.ocs.player.R
import fr.fenroren.ocs.player.cast.CastLanguageManager
import fr.fenroren.ocs.player.cast.CastManager
import fr.fenroren.ocs.player.cast.PlaybackState
import fr.fenroren.ocs.player.cast.adapters.CastTrackListener
import fr.fenroren.ocs.player.cast.models.OcsCastContent
import fr.fenroren.ocs.player.viewmodels.CastControllerViewModel

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The activity reads its playback state from the view model's LiveData. It calls CastManager
 * directly only for the standalone route button, the live check and the language manager.
 */
class CastFullScreenControllerActivity : AbstractActivity() {

    private val LOG_TAG = CastFullScreenControllerActivity::class.java.name
    /**
     * The logger, image loader and cast manager are resolved from Koin when the activity is
     * constructed, not lazily.
     */
    private val logger : Logger = get()

    private val castControllerViewModel: CastControllerViewModel by viewModel()

    /**
     * These views are resolved through the bind delegate on first access, so none of them may be
     * touched before setContentView in onCreate.
     */
    private val exitFullScreenCastControllerButton: ImageView by bind(R.id.cast_down_arrow)
    private val titleTextView: FontTextView by bind(R.id.cast_title)
    private val subTitleTextView: FontTextView by bind(R.id.cast_subtitle)
    private val languageButton: ImageView by bind(R.id.cast_language_btn)
    private val volumeButton: ImageView by bind(R.id.cast_volume_btn)
    private val openCastControlsButton: MediaRouteButton by bind(R.id.cast_open_controller_btn)
    private val poster: ImageView by bind(R.id.cast_poster)
    private val minusTenButton: ImageView by bind(R.id.cast_minus_ten_btn)
    private val playButton: ImageView by bind(R.id.cast_play_btn)
    private val pauseButton: ImageView by bind(R.id.cast_pause_btn)
    private val buffering: ProgressBar by bind(R.id.cast_buffering)
    private val plusTenButton: ImageView by bind(R.id.cast_plus_ten_btn)
    private val nextButton: ImageView by bind(R.id.cast_next_btn)
    private val stopButton: ImageView by bind(R.id.cast_stop_btn)
    private val positionTextView: FontTextView by bind(R.id.cast_controller_position)
    private val positionSeekBar: SeekBar by bind(R.id.cast_position_seekbar)
    private val durationTextView: FontTextView by bind(R.id.cast_controller_duration)
    private val controllerButtonsHolder : ConstraintLayout by bind(R.id.cast_controller)
    private val controllerProgressHolder : ConstraintLayout by bind(R.id.cast_progress)

    private val liveStopButton: ImageView by bind(R.id.live_stop_btn)

    private val imageLoaderHelper : ImageLoaderHelper = get()
    private val ocsCastManager    : CastManager         = get()

    /**
     * This starts empty, so the first content that has audio tracks passes the check in the
     * content observer. After that, preferred languages are loaded and the screen view is tracked
     * once per whatsOnId.
     */
    private var lastLoadedContentId: String = ""
    /**
     * This is created in onCreate before setUpInteractions registers its seek listener and before
     * the volume observer can write to it.
     */
    private lateinit var castVolumePopup: CastVolumePopup

    /**
     * toggleNextButton keeps this equal to whether a next content exists. While it is true, the
     * playback observer absorbs one STOPPED or ENDED state instead of closing the screen.
     */
    private var expectingNextContentToLaunch: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d(LOG_TAG,"_CAST_ onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cast)
        // If this popup were created after setUpInteractions, the lateinit access there would
        // throw.
        castVolumePopup = CastVolumePopup(this)
        setUpInteractions()
        setupCastButton()
        setUpObservers()
        // The spinner stays up and the controls stay hidden until the first non-stopped playback
        // state calls showBuffering(false).
        showBuffering(true)
        castControllerViewModel.init()
    }

    private fun setupCastButton() {
        ocsCastManager.setupCastStandaloneButton(openCastControlsButton)
    }

    /**
     * The back press calls finish explicitly after the default handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    private fun setUpObservers() {
        // The connection state is an integer code. 1 shows a toast and closes, 2 closes silently,
        // 3 only shows the spinner, and any other value is ignored.
        castControllerViewModel.castConnectionStateLiveData.observe(this, Observer {
            state ->

            when (state) {
                1 /*connection lost*/ -> {
                    Toast.makeText(this, getString(R.string.cast_connection_lost), Toast.LENGTH_SHORT).show()
                    finish()
                }
                2 -> {
                    finish()
                }
                3 -> {
                    showBuffering(true)
                }


                else -> { }
            }
        })

        castControllerViewModel.castContentLiveData.observe(this, Observer{
            castContent ->

            if (castContent != null) {
                updateDisplay(castContent)

                // The language manager is fetched again on every emission, so the language button
                // is re-evaluated each time the content changes.
                val castLanguageManager = ocsCastManager.getCastLanguageManager()
                setupLanguageButton(castLanguageManager)

                // All three checks must pass. When the same content is emitted again, the id
                // matches and nothing reloads. When the audio tracks are still empty, the id is
                // not stored, so a later emission of the same content retries.
                if (lastLoadedContentId != castContent.whatsOnId
                    && castLanguageManager != null
                    && castLanguageManager.getAudioTracks().isNotEmpty() == true) {
                    lastLoadedContentId = castContent.whatsOnId

                    castControllerViewModel.loadPreferredCastLanguages(castLanguageManager)
                    castControllerViewModel.trackCastScreenView(lastLoadedContentId)
                }
            }
        })

        castControllerViewModel.ocsCastPlaybackStateLiveData.observe(this, Observer {
            playbackState: PlaybackState? ->
            logger.d(LOG_TAG,"_CAST_ ocsCastPlaybackStateLiveData:: playbackState = $playbackState | expectingNextContentLaunch = $expectingNextContentToLaunch")

            // If a next content was expected, the first stop only clears the flag and leaves the
            // spinner showing. A second stop finishes the activity, unless toggleNextButton has
            // set the flag again in between.
            if (playbackState == PlaybackState.STOPPED || playbackState == PlaybackState.ENDED) {
                logger.d(LOG_TAG,"_CAST_ ocsCastPlaybackStateLiveData:: playbackState = $playbackState | expectingNextContentLaunch = $expectingNextContentToLaunch")

                showBuffering(true)

                if(expectingNextContentToLaunch) {
                    expectingNextContentToLaunch = false
                } else {
                    finish()
                }

            } else {
                // Every other state goes here, including null.
                updatePlayBackStateDisplay(playbackState)
            }
        })

        // The seek bar's listener ignores this update because isUser is false, so it is not sent
        // back as a seek.
        castControllerViewModel.castPositionAsPercentLiveData.observe(this, Observer {
            position ->
            positionSeekBar.progress = position
        })

        castControllerViewModel.castPositionAsStringLiveData.observe(this, Observer {
            position ->
            positionTextView.text = position
        })

        castControllerViewModel.castVolumeAsPercentLiveData.observe(this, Observer {
            volume ->
            castVolumePopup.setVolumeProgress(volume)
        })

        // Any error string is shown as a toast and the screen closes.
        castControllerViewModel.castErrorLiveData.observe(this, Observer {
            error ->

            Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            finish()
        })

        castControllerViewModel.castHasNextContentLiveData.observe(this, Observer { isThereOne ->
            toggleNextButton(isThereOne)
        })

        // Re-apply the next button state once a cast has been launched
        castControllerViewModel.castLaunched.observe(this, Observer {
            // This reads the current value rather than waiting for an emission. If the value is
            // still null, the button keeps its present state.
            val state = castControllerViewModel.castHasNextContentLiveData.value

            if (state != null) {
                toggleNextButton(state)
            }
        })
    }

    /**
     * The flag and the visibility are set together, so the stop handling in the playback observer
     * always matches what the user sees.
     */
    private fun toggleNextButton(showIt: Boolean) {
        expectingNextContentToLaunch = showIt
        if (showIt) {
            nextButton.visibility = View.VISIBLE
        } else {
            nextButton.visibility = View.GONE
        }
    }

    private fun updateDisplay(ocsCastContent: OcsCastContent) {
        logger.d(LOG_TAG,"_CAST_ updateDisplay")
        titleTextView.text = ocsCastContent.title

        // INVISIBLE keeps the subtitle's layout space, so the title does not shift when a content
        // has no subtitle.
        if (!ocsCastContent.subTitle.isBlank()) {
            subTitleTextView.text = ocsCastContent.subTitle
            subTitleTextView.visibility = View.VISIBLE
        } else {
            subTitleTextView.visibility = View.INVISIBLE
        }

        if (ocsCastContent.images.isNotEmpty()) {

            // Only the first image is used as the poster.
            imageLoaderHelper.loadImage(ocsCastContent.images[0], poster)
        } else {
            logger.e(LOG_TAG,"updateDisplay::NO poster image url found!")
        }

        // Milliseconds are cut to whole seconds by integer division. For example, 5400000 ms
        // becomes 5400 s and formats as 1:30:00.
        durationTextView.text = DateUtils.formatElapsedTime(ocsCastContent.durationMillis / 1000 )
    }

    private fun updatePlayBackStateDisplay(playbackState: PlaybackState?) {
        // This first restores the controls. The live branch below then hides them again, so the
        // order of these two steps matters.
        showBuffering(false)

        // For live content, the seek and transport controls stay hidden. PLAYING reveals the live
        // stop button, and BUFFERING brings back the spinner, which also hides that button. Other
        // states leave the live stop button as it was.
        if (ocsCastManager.isLive()) {
            controllerButtonsHolder.visibility = View.INVISIBLE
            controllerProgressHolder.visibility = View.INVISIBLE

             when (playbackState) {
                 PlaybackState.PLAYING -> {
                     liveStopButton.visibility = View.VISIBLE
                 }
                 PlaybackState.BUFFERING -> {
                     showBuffering(true)
                 }
                 else -> { }
             }

        } else {
            // This is the non-live path. Here the live stop button is always removed and the
            // normal controls are shown.
            controllerButtonsHolder.visibility = View.VISIBLE
            controllerProgressHolder.visibility = View.VISIBLE
            liveStopButton.visibility = View.GONE

            // Play and pause swap visibility, so only one of them shows at a time. Any state other
            // than PLAYING, null included, shows play. BUFFERING also overlays the spinner.
            if (playbackState == PlaybackState.PLAYING) {
                playButton.visibility = View.INVISIBLE
                pauseButton.visibility = View.VISIBLE
            } else {
                playButton.visibility = View.VISIBLE
                pauseButton.visibility = View.INVISIBLE

                if (playbackState == PlaybackState.BUFFERING) {
                    showBuffering(true)
                }
            }
        }
    }

    /**
     * Showing the spinner hides the live stop button, but hiding the spinner does not bring it
     * back. updatePlayBackStateDisplay decides that.
     */
    private fun showBuffering(showIt: Boolean) {
        if (showIt) {
            buffering.visibility = View.VISIBLE
            controllerButtonsHolder.visibility = View.INVISIBLE
            controllerProgressHolder.visibility = View.INVISIBLE
            liveStopButton.visibility = View.GONE
        } else {
            buffering.visibility = View.INVISIBLE
            controllerButtonsHolder.visibility = View.VISIBLE
            controllerProgressHolder.visibility = View.VISIBLE
        }
    }

    private fun setUpInteractions() {

        exitFullScreenCastControllerButton.setOnClickListener {
            finish()
        }

        // The language manager may still be null here. The button is set up again from the content
        // observer once content arrives.
        setupLanguageButton(ocsCastManager.getCastLanguageManager())

        volumeButton.setOnClickListener {
            castVolumePopup.show(volumeButton)
        }

        castVolumePopup.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, isUser: Boolean) {
                // The isUser check filters out the programmatic updates made by the volume
                // observer. Without it, every volume report would be sent back as a new volume
                // command.
                if (isUser) {
                    // A null seek bar falls back to volume 0.
                    castControllerViewModel.setVolume(seekBar?.progress ?: 0)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        minusTenButton.setOnClickListener {
            // The plus and minus buttons seek a relative 10 seconds, backward here and forward
            // below.
            castControllerViewModel.seekAmountInS(-10)
        }

        playButton.setOnClickListener {
            castControllerViewModel.resume()
        }

        pauseButton.setOnClickListener {
            castControllerViewModel.pause()
        }

        plusTenButton.setOnClickListener {
            castControllerViewModel.seekAmountInS(10)
        }

        nextButton.setOnClickListener {
            // The activity itself is passed to skipToNextContent.
            castControllerViewModel.skipToNextContent(this)
        }

        stopButton.setOnClickListener {
            castControllerViewModel.stopStreaming()
        }

        // The position observer also sets progress, so the isUser checks below keep those updates
        // from being treated as seeks.
        positionSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(positionSeekBar: SeekBar?, progress: Int, isUser: Boolean) {
                if (isUser) {
                    logger.d(LOG_TAG,"_CAST_ seekPreview:positionSeekBar::onProgressChanged:: progress = ${positionSeekBar?.progress}")
                    // While dragging, seekPercentPreview receives each new percent. The seek itself
                    // is requested with seekPercentExecute when the touch is released.
                    castControllerViewModel.seekPercentPreview(positionSeekBar?.progress ?: 0)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(positionSeekBar: SeekBar?) {
                logger.d(LOG_TAG,"_CAST_ seekExecute:positionSeekBar::onStopTrackingTouch:: progress = ${positionSeekBar?.progress}")

                // A null seek bar sends a seek to 0 percent.
                castControllerViewModel.seekPercentExecute(positionSeekBar?.progress ?: 0)
            }
        })

        liveStopButton.setOnClickListener {
            castControllerViewModel.stopStreaming()
        }
    }

    private fun setupLanguageButton(castLanguageManager: CastLanguageManager?) {
        // The button's visibility depends only on text tracks being present, yet the popup offers
        // both audio and text tracks. Each call replaces the click listener with one that captures
        // the current manager.
        if (castLanguageManager != null && castLanguageManager.getTextTracks().isNotEmpty() == true) {
            languageButton.visibility = View.VISIBLE
            languageButton.setOnClickListener {

                // The popup is built on each click, so it reads the track lists and current
                // selections at that moment.
                CastLanguagePopup(
                        this,
                        castLanguageManager.getAudioTracks(),
                        castLanguageManager.getCurrentAudioTrack(),
                        object : CastTrackListener {
                            override fun onTrackSelected(track: Track) {
                                // The track is applied to the session first and then saved as the
                                // preferred audio language.
                                castLanguageManager.selectAudioTrack(track)
                                castControllerViewModel.saveNewAudioLanguage(track)
                            }
                        },

                        castLanguageManager.getTextTracks(),
                        castLanguageManager.getCurrentTextTrack(),
                        object : CastTrackListener {
                            override fun onTrackSelected(track: Track) {
                                // The same order applies to subtitles: the track is selected
                                // first, then saved as the preferred text language.
                                castLanguageManager.selectTextTrack(track)
                                castControllerViewModel.saveNewTextLanguage(track)
                            }
                        }).show()
            }
        } else {
            // INVISIBLE keeps the button's space in the layout. An invisible view does not receive
            // clicks, so any listener left over from an earlier call cannot fire.
            languageButton.visibility = View.INVISIBLE
        }
    }
}
