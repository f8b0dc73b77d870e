/*
 * Full-screen video playback screen that passes the content from its launch intent to
 * AndroidPlayerViewModel, which drives the OcsPlayerSupervisor and the OcsPlayerView. The
 * lifecycle order matters. onStart takes transient audio focus and calls play(), and onStop
 * releases the player and gives focus back, so playback is rebuilt every time the screen returns
 * to the foreground. Observers set up in onCreate handle casting: they launch the cast and track
 * it, then open the remote destination and finish once castLaunched reports true. A
 * PlaybackListener given to the view model sends control events back here, restoring immersive
 * mode when the controls hide and returning a content-detail result to the caller.
 */
package fr.fenroren.ocs.player.ui

import android.content.Context
import android.content.Intent
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.lifecycle.Observer

import fr.fenroren.ocs.commons.app.models.ActivityResultEnums
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.PlaybackListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player.OcsPlayerView
import fr.fenroren.ocs.player.R
import fr.fenroren.ocs.player.cast.CastManager
import fr.fenroren.ocs.player.viewmodels.AndroidPlayerViewModel

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class PlayerActivity : AbstractActivity(false) {

    private val LOG_TAG = PlayerActivity::class.java.name
    private val logger: Logger = get()
    private val castManager: CastManager = get()

    private lateinit var ocsPlayerView: OcsPlayerView
    private val androidPlayerViewModel: AndroidPlayerViewModel by viewModel()
    /**
     * Built once when the activity is constructed and passed to every view-model call, so the same
     * supervisor instance is used across each stop and start cycle.
     */
    private val ocsPlayerSupervisor = OcsPlayerSupervisor(this)
    /**
     * The no-argument Handler binds to the looper of the constructing thread, the main thread
     * here, so the delayed runnable in setFullscreenMode can touch the window.
     */
    private val handler = Handler()
    /**
     * Full immersive set used by setFullscreenMode. Unlike the flags set in onCreate, it adds the
     * stable and layout-hide flags, so the content is laid out under the system bars and does not
     * resize when they reappear.
     */
    private val DECOR_FLAG =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_FULLSCREEN)
    /**
     * Used only by setupCastButton in the playback listener, while castManager handles launching
     * the cast.
     */
    private val ocsCastManager: CastManager = get()

    private lateinit var episodeId: String

    /**
     * Kept so that onStop abandons the same request object on API 26 and above; it stays null on
     * older versions.
     */
    private var audioFocusRequest: AudioFocusRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /* set activity at true full screen */
        with(this) {
            // Window features must be requested before setContentView below, or Android throws an
            // AndroidRuntimeException.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Initial immersive flags; setFullscreenMode later applies the fuller DECOR_FLAG once
            // the player controls hide.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }


        setContentView(R.layout.activity_player)
        /* get view from xml */
        ocsPlayerView = findViewById(R.id.player_view)
        // The view model is initialised before any of its LiveData is observed below.
        androidPlayerViewModel.init()
        ocsReviewManager.initReview(this)
        observeCommonUiEvents()
        observeTrackErrorEventLiveData(androidPlayerViewModel)
        // LiveData observers bound to this activity receive updates only while it is at least
        // started and are removed on destroy.
        setUpObservers()

    }

     private fun setUpObservers() {

        androidPlayerViewModel.switchToRemoteDestinationLiveData.observe(this, Observer {
            logger.d(LOG_TAG, "switchToRemoteDestinationLiveData")
            // The destination emitted by the view model is handed to the cast manager, and the
            // cast type it reports becomes the tracking label.
            castManager.launchCast(it, this)
            val trackingCastTypeValue = castManager.getTrackingCastTypeValue()
            androidPlayerViewModel.trackPlayerEvent(ocsPlayerSupervisor, TrackingConstants.EventAction.CAST.value, trackingCastTypeValue)
        })

        // Only a true value acts. The destination is read back from the remote-destination
        // LiveData, and if it is null the error is logged and the player stays open.
        androidPlayerViewModel.castLaunched.observe(this, Observer {
            if (it) {
                val destination = androidPlayerViewModel.switchToRemoteDestinationLiveData.value
                if(destination == null){
                    logger.e(LOG_TAG, "androidPlayerViewModel.castLaunched but CastDestination is null!")
                } else {
                    startActivity(Actions.openDestination(this, destination))
                    // The local player is closed once the remote destination screen has been
                    // started.
                    finish()
                }
            }
        })

        androidPlayerViewModel.castPrepareErrorLiveData.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
    }

    override fun onStart() {
        super.onStart()
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // API 26 and above need an AudioFocusRequest object, while older versions use the
        // stream-based call. Both ask for AUDIOFOCUS_GAIN_TRANSIENT with no change listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).build()
            audioFocusRequest = request
            audioManager.requestAudioFocus(request)
        } else {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }
        // Playback is started here rather than in onCreate because onStop releases the player, so
        // every return to the foreground must set it up again.
        play()
    }

    private fun play() {
        // Missing extras fall back to empty strings and false, so PlayerDestination never receives
        // null. For example, an intent carrying only EXTRA_LIVE_KEY yields detailLink "" and
        // episodeId "".
        val detailLink = intent.getStringExtra(Destination.PlayContentDestination.EXTRA_DETAIL_LINK) ?: ""
        this.episodeId = intent.getStringExtra(Destination.PlayContentDestination.EXTRA_EPISODE_ID) ?: ""
        val liveKey = intent.getStringExtra(Destination.PlayContentDestination.EXTRA_LIVE_KEY) ?: ""
        val isTrailer = intent.getBooleanExtra(Destination.PlayContentDestination.EXTRA_IS_TRAILER, false)

        logger.d(LOG_TAG, "onCreate:: detailLink = $detailLink, episodeId= $episodeId, liveKey= $liveKey, isTrailer = $isTrailer, ")

        val playerDestination = Destination.PlayContentDestination.PlayerDestination(detailLink, episodeId, liveKey, isTrailer)
        // A new PlaybackListener is created on each call, so every start cycle hands the view
        // model a fresh listener.
        androidPlayerViewModel.play(
                ocsPlayerSupervisor,
                playerDestination,
                ocsPlayerView,
                this,
                createPlaybackListener(),
                uiLiveDataHolder
        )
    }

    override fun onPause() {
        super.onPause()
        androidPlayerViewModel.requestReview(uiLiveDataHolder)
    }

    override fun onStop() {
        super.onStop()
        // The player is released on every stop; onStart rebuilds it through play().
        androidPlayerViewModel.release(ocsPlayerSupervisor)
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Focus is abandoned only if a request was built in onStart. The legacy branch passes
            // null to match the null listener used when requesting focus.
            audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        } else {
            audioManager.abandonAudioFocus(null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs once, at destruction, whereas the player release in onStop runs on every stop.
        androidPlayerViewModel.killHeartBeatPlaying()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Tracking still runs after super.onBackPressed because finishing an activity does not
        // destroy it right away.
        androidPlayerViewModel.trackPlayerExit(ocsPlayerSupervisor)
    }

    fun setFullscreenMode() {
        // The flags are reapplied 200 ms after the call instead of at once.
        handler.postDelayed({
            val decorView = window.decorView
            decorView.systemUiVisibility = DECOR_FLAG
        }, 200)
    }


    /* ***********************************************************************************
* ************************************************************************************
* ***** UI PLAYBACK LISTENER
* ******************************************************************************
* *********************************************************************************** */

    private fun createPlaybackListener() = object : PlaybackListener {
        override fun onClickRewind(content: PlayerContent) {
            // not used
        }

        override fun onClickForward(content: PlayerContent) {
            // not used
        }

        override fun onClickPause(content: PlayerContent) {
            // not used
        }

        override fun onClickPlay(content: PlayerContent) {
            // not used
        }

        override fun onClickLiveStartOver(content: PlayerContent) {
            // not used
        }

        override fun onClickLanguageButton() {
            // not used
        }

        override fun onControllerVisibility(visibility: Int) {
            // Only GONE triggers immersive mode again; VISIBLE or INVISIBLE leave the system bars
            // as they are.
            if (visibility == View.GONE) {
                setFullscreenMode()
            }
        }

        override fun onClickBackArrow() {
            // Routed through onBackPressed so that the on-screen arrow records the same exit
            // tracking as the hardware back key.
            onBackPressed()
        }

        override fun onClickDetailProgram(content: PlayerContent) {
            // Acts only for OcsPlayerContent with a non-null detailLink; any other content leaves
            // the player open.
            if (content is OcsPlayerContent) {
                content.detailLink?.let { detailLink ->
                    val destination = Destination.HomePageDestination.Builder().forContentDetailPageRedirection(detailLink)
                    val intent = Intent()
                    intent.putExtra(ActivityResultEnums.INTENT_RESULT_CONTENT_DETAIL_REDIRECTION.extraBundleKey, destination.toExtra())
                    // The caller receives this result code and reads the serialized destination
                    // from the extra stored under extraBundleKey.
                    setResult(ActivityResultEnums.INTENT_RESULT_CONTENT_DETAIL_REDIRECTION.resultCode, intent)
                    finish()
                }
            }
        }

        override fun onShowSummary() {
            // not used
        }

        override fun onClickNextEpisodeButton() {
            androidPlayerViewModel.trackPlayerEvent(ocsPlayerSupervisor, TrackingConstants.EventAction.NEXT_EPISODE.value, TrackingConstants.EventLabel.NEXT_EPISODE.value)
        }

         override fun setupCastButton(menu: Menu, menuButtonId: Int) {
            // The toolbar cast button is set up only when the menu actually contains the given
            // item id.
            if(menu.findItem(menuButtonId) != null)
                ocsCastManager.setupCastToolbarButton(this@PlayerActivity, menu, menuButtonId)
        }
    }

}
